/*
 * Confirmation dialog for deleting a note. The confirm button calls the ConfirmListener and
 * closes, cancel only closes, and both clicks are debounced through ViewClicks.
 */
package app.notes.feature.notebook

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.dialog.BaseDialog
import app.util2.ViewClicks
import com.zj.clear.speedrun.R

/**
 * Asks before a note is deleted; only the delete button tells the listener.
 */
class DeleteDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * May stay null, and then confirm just closes the dialog.
     */
    private var confirmListener: ConfirmListener? = null

    interface ConfirmListener {
        fun delete()
    }

    fun setConfirmListener(listener: ConfirmListener?) {
        confirmListener = listener
    }

    override fun setupViews() {
        // The listener runs before dismiss, so it acts while the dialog is still showing.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            confirmListener?.delete()
            dismiss()
        }
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_delete_notebook

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float = 0.8F
}
