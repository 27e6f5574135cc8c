/*
 * Shows a two-button confirmation at 80% width with no show or dismiss animation, using a title,
 * body and button labels supplied by the caller. The constructor stores the four strings, and
 * setupViews copies them into the layout's text views. It also wires the confirm and cancel
 * buttons to whatever ConfirmListener is set at click time; neither button dismisses the dialog
 * itself.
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

class ConfirmDialog : BaseDialog {

    private var title: String? = null
    private var content: String? = null
    private var commit: String? = null
    private var cancel: String? = null

    private var listener: ConfirmListener? = null

    constructor(mContext: Context, title: String, content: String, commit: String, cancel: String) : super(mContext) {
        this.title = title
        this.content = content
        this.commit = commit
        this.cancel = cancel
    }

    override fun setupViews() {
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            // The listener is read when the click happens, so setListener may be called after
            // setupViews; with no listener set, a click does nothing.
            getListener()?.onConfirm()
        }
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            getListener()?.onCancel()
        }
        // The texts come from the fields stored by the constructor, and no setter exists, so they
        // can only be chosen at construction.
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_sure).text = commit
        findViewById<TextView>(R.id.tv_cancel).text = cancel
        (getHostContext() as Activity).prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a), 1)
    }

    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    fun getListener(): ConfirmListener? {
        return listener
    }

    fun setListener(onClickListen: ConfirmListener) {
        this.listener = onClickListen
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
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
