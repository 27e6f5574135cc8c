/*
 * Asks the user to confirm deleting the checked files, with the count placed in the message, and
 * calls the listener only on confirm.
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

class DeleteConfirmDialog(mContext: Context, private val fileCount: Int) : BaseDialog(mContext) {

    private val context = mContext
    var listener: ConfirmListener? = null

    interface ConfirmListener {
        fun onConfirm()
    }

    override fun setupViews() {
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            listener?.onConfirm()
            dismiss()
        }
        // Cancel closes without any callback, so the caller is not told when deletion is declined.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }

        // The cast requires the dialog to be built with an Activity context.
        prepareViewGroup(context as Activity, findViewById<FrameLayout>(R.id.fl_g_a), 1)

        // fileCount is inserted unchanged, so 3 puts "3" into the sentence, and zero or negative
        // values are shown as given.
        findViewById<TextView>(R.id.tv_content).text = "您勾选了${fileCount}个文件，是否确认删除？"
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_confirm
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
