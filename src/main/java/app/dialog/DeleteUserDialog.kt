/*
 * Confirms withdrawal of consent to the privacy policy and user agreement, and calls the
 * listener's onDelete only when the user confirms.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import app.util2.ViewClicks
import com.richtext.span.SpannableBuilder
import com.zj.clear.speedrun.R

class DeleteUserDialog(context: Context) : BaseDialog(context) {
    /**
     * This may stay null, in which case confirming still closes the dialog but triggers nothing
     * else.
     */
    var listener: DeleteListener? = null

    interface DeleteListener {
        fun onDelete()
    }

    override fun setupViews() {
        // Reads the context through getHostContext, which must be an Activity for this cast to
        // succeed.
        prepareViewGroup(getHostContext() as Activity, findViewById<FrameLayout>(R.id.ly_delete_user), 1)
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            listener?.onDelete()
            dismiss()
        }
        // Cancel closes without notifying the listener.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        // The message is built in segments on a SpannableBuilder bound to tv_content. The app name
        // resource is inserted three times between fixed passages, and then create() is called.
        SpannableBuilder.with(findViewById<TextView>(R.id.tv_content)).apply {
            append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            append(context.getString(R.string.app_name))
            append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            append(context.getString(R.string.app_name))
            append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            append(context.getString(R.string.app_name))
            append("的服务。确定撤销?")
        }.create()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_user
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
