/*
 * Holds a cleaning screen for a fixed delay, then opens ResultActivity with from_statu 2 and the
 * received cleanSize, unless the user backs out first. initViews posts message 1 with a 2000 ms
 * delay, and both back and the back icon open a confirm/cancel dialog whose cancel path drops that
 * message and finishes.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.dialog.ConfirmCancelDialog
import app.util.prepareViewGroup
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import org.jetbrains.anko.startActivity

class RubbishCleaningActivity : BaseActivity() {

    private var exitDialog: ConfirmCancelDialog? = null
    /**
     * Read from the "cleanSize" extra in initData (null if absent) and forwarded unchanged when
     * the delayed message fires.
     */
    var cleanSize: String? = null
        private set

    /**
     * 清理是否完成
     */
    private var isCleanFinished: Boolean = false

    /**
     * Built without a Looper, so it posts to the looper of the thread that creates the activity;
     * only what == 1 is acted on.
     */
    val delayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                if (!isCleanFinished) {
                    startActivity<ResultActivity>("from_statu" to 2, "cleanSize" to cleanSize)
                    finish()
                }
            }
        }
    }

    override fun initViews() {
        prepareViewGroup(this, findViewById<FrameLayout>(R.id.fl_clear_rubbish_cleaning_ad), 0)

        delayHandler.sendEmptyMessageDelayed(1, 2000)

    }

    override fun initData(bundle: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById<LinearLayout>(R.id.ll_clear_rubbish_cleaning_top))
        //设置深色文字
        StatusBarUtils.setLightStatusBar(this, true)

        cleanSize = intent.getStringExtra("cleanSize")

        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_clear_rubbish_cleaning_back), object : ViewClicks.ClickListener {
            override fun perform() {
                showExitDialog()
            }

        })
    }


    override fun getLayoutId(): Int = R.layout.activity_rubbish_cleaning

    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = ConfirmCancelDialog(this)
        }
        // The dialog is built once and reused, but its listener is replaced on every show;
        // onConfirm does nothing, so the delayed message stays pending.
        exitDialog!!.listener = (object : ConfirmCancelDialog.ConfirmCancelListener {
            override fun onCancel() {
                // A null token removes every pending message, including the delayed what 1, so
                // ResultActivity is not started after this screen closes.
                delayHandler.removeCallbacksAndMessages(null)
                finish()
            }

            override fun onConfirm() {
            }

        })
        if (!isFinishing) {
            exitDialog!!.show()
        }

    }

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly; only the dialog's cancel
        // path does.
        showExitDialog()
    }
}
