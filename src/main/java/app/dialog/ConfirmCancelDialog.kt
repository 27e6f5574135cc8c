/*
 * Shows a two-button prompt at 80% of the display width with no animations, and reports the user's
 * choice to an optional listener before closing.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import app.util2.ViewClicks
import com.zj.clear.speedrun.R

class ConfirmCancelDialog(mContext: Context) : BaseDialog(mContext) {

    /**
     * setupViews casts this context to Activity, so the dialog must be built with an Activity or
     * that cast throws ClassCastException.
     */
    private val context = mContext
    var listener: ConfirmCancelListener? = null

    interface ConfirmCancelListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun setupViews() {
        // Each button notifies the listener first and then closes. With no listener set, both
        // buttons only close the dialog.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            listener?.onConfirm()
            dismiss()
        }
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            listener?.onCancel()
            dismiss()
        }

        // Uses the default display type
        prepareViewGroup(context as Activity, findViewById<FrameLayout>(R.id.fl_g_a))
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_cancel
    }


    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }
}
