/*
 * Shows a centered, non-cancellable confirmation dialog whose tip text is chosen by cancelMode,
 * and passes the user's answer to a ScheduleRepeatListener. The same cancelMode value is handed
 * back unchanged to whichever callback fires. A checkbox toggles the submit button's enabled
 * state, and each button closes the dialog only after a listener has been called.
 */
package app.schedule

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

/**
 * The context must be a non-null Activity, because the constructor uses !! and onCreate casts it.
 */
class ScheduleRepeatDialog(private var context: Context?, private val cancelMode: Boolean) : Dialog(context!!, R.style.FullDialogTheme) {

    private var listener: ScheduleRepeatListener? = null

    fun getListener(): ScheduleRepeatListener? = listener

    fun setListener(listener: ScheduleRepeatListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.schedule_repeat_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        setupViews()

        val scheduleRepeatLayout = findViewById<FrameLayout>(R.id.fy_schedule_repeat)
        prepareViewGroup(context as Activity, scheduleRepeatLayout, 1)
    }

    private fun setupViews() {
        findViewById<View>(R.id.schedule_repeat_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.schedule_repeat_submit).setOnClickListener(ClickListener())
        if (cancelMode) {
            (findViewById<View>(R.id.schedule_repeat_tip) as TextView).text = "取消全部标记完成"
        } else {
            (findViewById<View>(R.id.schedule_repeat_tip) as TextView).text = "全部标记完成"
        }
        // The submit button's starting enabled state comes from the layout. After that, it follows
        // the checkbox on every toggle.
        findViewById<CheckBox>(R.id.schedule_repeat_check)?.setOnCheckedChangeListener { buttonView, isChecked ->
            onRepeatCheckChanged(buttonView, isChecked)
        }
    }

    private fun onRepeatCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        findViewById<TextView>(R.id.schedule_repeat_submit).isEnabled = isChecked
    }

    inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_repeat_cancel -> {
                    // With no listener set, neither button closes the dialog, and since the dialog
                    // is not cancellable, it stays open.
                    if (listener != null) {
                        listener?.cancel(cancelMode)
                        dismiss()
                    }
                }
                R.id.schedule_repeat_submit -> {
                    if (listener != null) {
                        listener?.onConfirm(cancelMode)
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * cancel is called from the cancel button and onConfirm from submit, and each call is followed
     * by dismiss.
     */
    interface ScheduleRepeatListener {
        /**
         * @param cancelMode 取消标记
         */
        fun onConfirm(cancelMode: Boolean)

        /**
         * @param cancelMode 取消标记
         */
        fun cancel(cancelMode: Boolean)
    }
}
