/*
 * Shows a single confirm button at 80% width with no animations. When clicked, it reports
 * onConfirm to the SingleButtonListener if one is set and then dismisses the dialog.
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

class SingleButtonDialog : BaseDialog {

    private var listener: SingleButtonListener? = null

    /**
     * The constructor Context is kept here and cast to Activity in setupViews, so it must be an
     * Activity or that cast throws.
     */
    private val activity: Context

    constructor(mContext: Context) : super(mContext) {
        this.activity = mContext
    }

    override fun setupViews() {
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            getListener()?.onConfirm()
            dismiss()
        }
        (activity as Activity).prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a), 1)

    }

    interface SingleButtonListener {
        fun onConfirm()

    }

    fun getListener(): SingleButtonListener? {
        return listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_single_button
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }
}
