/*
 * Tells the user that a permission is unavailable and how to enable it by hand under the system
 * settings path for this app. It offers a settings button and a quit button. setPermissionType
 * picks a title and instructions for storage (0 or 1), camera (2) or location (3), and builds the
 * path text with the app name read from resources. Each button first notifies the
 * PermissionTipListener, with onConfirm or cancel respectively, and then dismisses the dialog.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

class PermissionTipDialog : BaseDialog {

    private var type = 1
    private val layoutId: Int = R.layout.dialog_permission_tip
    private var listener: PermissionTipListener? = null
    private var hostContext: Context? = null

    constructor(context: Context) : super(context) {
        hostContext = context
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Casting hostContext to Activity throws ClassCastException if the dialog was built from a
     * non-Activity Context.
     */
    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        (hostContext as Activity).prepareViewGroup(findViewById<FrameLayout>(R.id.fl_container), 1)
        // The view with id bt_cancle is routed to onSettingClick, which reports onConfirm rather
        // than cancel.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            onSettingClick(it)
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            onQuitClick(it)
        }
    }

    private fun onSettingClick(view: View) {
        listener?.onConfirm()
        this.dismiss()
    }

    private fun onQuitClick(view: View) {
        listener?.cancel()
        this.dismiss()
    }

    interface PermissionTipListener {
        fun onConfirm()
        fun cancel()
    }

    fun setListener(listener: PermissionTipListener?) {
        this.listener = listener
    }

    fun setPermissionType(type: Int) {
        this.type = type
        when (type) {
            // Values 0 and 1 share the storage texts; any value outside 0..3 leaves both views
            // unchanged, though type is still stored.
            0, 1 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
            }
            2 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机"
            }
            3 -> {
                findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
                findViewById<TextView>(R.id.permission_tip_wm_content).text =
                    "在【设置】>【应用程序】>【" + hostContext?.resources?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限"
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
