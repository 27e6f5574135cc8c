/*
 * Shows a centred confirmation dialog for deleting a schedule and reports the user's choice
 * through DeleteListener. onCreate inflates the layout, turns off back-press and outside-touch
 * cancelling, then initViews binds the three buttons to one shared click handler. In switchAll
 * mode the extra content and tip rows appear and submit starts disabled until the checkbox is
 * ticked; otherwise those rows are hidden and submit is enabled at once. The listener must be
 * assigned before submit is pressed, because with a null listener submit does nothing and the
 * dialog stays open.
 */
package app.schedule

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

/**
 * Describe: 日程删除确认弹窗
 */
class ScheduleDeleteDialog(
    private val activity: Activity?,
    /** 为 true 时显示内容与全部切换提示，需勾选复选框后才能提交 */
    private val switchAll: Boolean
) : Dialog(activity!!, R.style.dialog_fullscreen) {

    interface DeleteListener {
        fun onDeleteConfirmed()
    }

    /**
     * Set by the caller and read only when submit is clicked, so it may be assigned any time
     * before that click.
     */
    var listener: DeleteListener? = null
    private var checkBox: CheckBox? = null
    private var submitView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_schedule_delete)
        // With both flags off, the dialog closes only through the cancel, negative or submit
        // buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER
        initViews()
    }

    fun initViews() {

        prepareViewGroup(activity as Activity, findViewById<FrameLayout>(R.id.fl_container), 1)

        checkBox = findViewById(R.id.schedule_delete_checkbox)
        submitView = findViewById(R.id.schedule_delete_submit)

        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(DeleteClickListener())
        findViewById<View>(R.id.schedule_delete_submit_negative).setOnClickListener(
            DeleteClickListener()
        )
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(DeleteClickListener())

        if (switchAll) {
            findViewById<TextView>(R.id.schedule_delete_content)
                .visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all)
                .visibility = View.VISIBLE
            submitView?.isEnabled = false
        } else {
            findViewById<TextView>(R.id.schedule_delete_content).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility = View.GONE
            submitView?.isEnabled = true
        }

        // Keeps submit's enabled state equal to the checkbox, so unticking it disables submit
        // again after a tick enabled it.
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<TextView>(R.id.schedule_delete_submit).isEnabled = isChecked
        }

        activity?.let {
            prepareViewGroup(it, findViewById<FrameLayout>(R.id.fl_container))
        }
    }


    inner class DeleteClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Both of these ids close the dialog without calling the listener.
                R.id.schedule_delete_cancel, R.id.schedule_delete_submit_negative -> {
                    dismiss()
                }
                R.id.schedule_delete_submit -> {
                    if (listener != null) {
                        if (switchAll) {
                            listener!!.onDeleteConfirmed()
                            dismiss()
                        } else {
                            listener!!.onDeleteConfirmed()
                            dismiss()
                        }
                    }
                }
            }
        }
    }

}
