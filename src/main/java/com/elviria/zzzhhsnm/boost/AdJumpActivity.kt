/*
 * Shows a counter that runs from the stored junk size down to "0", then opens ResultActivity with
 * from_statu 5 and closes itself. initData sets up the status bar, the container passed to
 * prepareViewGroup and the counter, and the counter's end listener calls onProgressEnd. The back
 * key is swallowed, so the normal exit is through that listener.
 */
package com.elviria.zzzhhsnm.boost

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.agreement.ScanData
import app.util2.StatusBarUtils
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import com.bumptech.glide.Glide
import com.elviria.zzzhhsnm.base.BaseActivity
import com.example.widget.SizeTextView
import com.zj.clear.speedrun.R

@SuppressLint("NonConstantResourceId")
class AdJumpActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_native_adjump_splash

    override fun initViews() {
    }

    override fun initData(bundle: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_we_chat_clear))
        StatusBarUtils.setLightStatusBar(this, false) // 深色文字
        prepareViewGroup(this, findViewById<FrameLayout>(R.id.fl_g_a), 0)

        findViewById<SizeTextView>(R.id.natv).setDuration(3000)
        // The range starts at ScanData's junkSize as text and ends at "0".
        findViewById<SizeTextView>(R.id.natv).setRange(ScanData.getInstance().junkSize.toString(), "0")
        findViewById<SizeTextView>(R.id.natv).setOnEndListener {
            onProgressEnd()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Glide.with(this).pauseRequests()
    }

    private fun onProgressEnd() {
        // The end listener can still fire after the activity has begun finishing, for example
        // after onBackPressed, and this guard keeps a closing screen from opening ResultActivity.
        if (isFinishing) return
        invokeCallbackSafe {
            val intent = Intent(this, ResultActivity::class.java)
            intent.putExtra("from_statu", 5)
            startActivity(intent)
            finish()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            // Every back key event, down or up, is reported as handled, so it never reaches the
            // default back handling.
            KeyEvent.KEYCODE_BACK -> return true
            else -> return super.dispatchKeyEvent(event)
        }
    }
}
