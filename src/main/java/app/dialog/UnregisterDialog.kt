/*
 * Asks the user to confirm cancelling their account, with wording chosen by type, and calls the
 * listener's onUnregister only on confirm.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import app.util2.ViewClicks
import com.zj.clear.speedrun.R

class UnregisterDialog(context: Context,private val type:Int) : BaseDialog(context) {

    var listener: UnregisterListener? = null

    interface UnregisterListener {
        fun onUnregister()
    }

    override fun setupViews() {
        // The host context must be an Activity for this cast to succeed.
        prepareViewGroup(getHostContext() as Activity, findViewById<FrameLayout>(R.id.fy_unregist_account), 1)
        // Type 1 replaces the title, the confirm label and the message. Any other type keeps the
        // layout's title and label and changes only the message.
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "确认注销"
            findViewById<TextView>(R.id.tv_sure).text = "确认"
            // Html.fromHtml turns the font tag into a colored span over part of the message.
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
        } else {
            findViewById<TextView>(R.id.tv_content).text =
                Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
        }

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            listener?.onUnregister()
            dismiss()
        }
        // Cancel closes without notifying the listener.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_unregister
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
