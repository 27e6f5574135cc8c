/*
 * Confirmation dialog that calls the ActionListener and then closes on confirm, and only closes on
 * cancel. Both buttons use plain click listeners without debouncing.
 */
package app.schedule

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.dialog.BaseDialog
import com.zj.clear.speedrun.R

/**
 * Asks before leaving a screen whose changes would be lost; confirm tells the listener, cancel
 * only closes.
 */
class ActionDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Null until setListener is called, and then confirm only dismisses.
     */
    private var listener: ActionListener? = null

    interface ActionListener {
        fun onConfirm()
    }

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    override fun setupViews() {
        findViewById<TextView>(R.id.dialog_action_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.dialog_action_confirm).setOnClickListener {
            // The listener is told before dismiss, so its callback runs while the dialog is still
            // shown.
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_schedule_action

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float = 0.8f
}
