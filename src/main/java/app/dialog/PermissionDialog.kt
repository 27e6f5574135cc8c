/*
 * Asks the user to grant one of four permissions, with a settings button and a cancel button. The
 * four cases are storage for photos, storage for file management, camera and location. setTipType
 * picks the explanation by index and writes it into the content view. The settings button notifies
 * the PermissionListener and then dismisses, while cancel only dismisses.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

class PermissionDialog : BaseDialog {

    private val layoutId: Int = R.layout.dialog_permission
    private var listener: PermissionListener? = null

    private var hostContext: Context? = null

    constructor(context: Context) : super(context) {
        hostContext = context
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * hostContext is cast to Activity, so building this dialog from a non-Activity Context makes
     * this line throw ClassCastException.
     */
    override fun setupViews() {
        (hostContext as Activity).prepareViewGroup(findViewById<FrameLayout>(R.id.fy_perr), 1)
        findViewById<TextView>(R.id.bt_setting).setOnClickListener {
            onSettingClick(it)
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            onCancelClick(it)
        }

    }

    private fun onSettingClick(view: View) {
        // The listener is notified before dismiss is called; with a null listener the click just
        // dismisses.
        listener?.onConfirm()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    interface PermissionListener {
        fun onConfirm()

    }

    fun setListener(listener: PermissionListener?) {
        this.listener = listener
    }

    public fun setTipType(i: Int) {
        // Indexes outside 0..3 leave the content text unchanged, and the ?. skips the write when
        // findViewById returns null.
        when (i) {
            0 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text = "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"

            }
            1 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text = "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"

            }
            2 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text = "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"

            }
            3 -> {
                findViewById<TextView>(R.id.tv_permission_content)?.text = "需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限"
            }
        }
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getShowAnimator(): Nothing? {
        return null

    }

    override fun getDismissAnimator(): Nothing? {
        return null

    }
}
