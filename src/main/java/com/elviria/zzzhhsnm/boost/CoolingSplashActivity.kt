/*
 * Shows a cooling splash screen for three seconds, then opens ResultActivity with from_statu set
 * to 10 and finishes itself. Back presses are ignored, so the delayed jump is the only way
 * forward.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.os.Handler
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.invokeCallbackSafe
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.util2.StatusBarUtils
import org.jetbrains.anko.startActivity

class CoolingSplashActivity : BaseActivity() {
    override fun initViews() {
        val searchView = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.padViewForStatusBar(this, searchView)
        Handler().postDelayed({
            invokeCallbackSafe {
                startActivity<ResultActivity>("from_statu" to 10)
                finish()
            }
        }, 3000)

    }
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText("手机降温")
    }

    override fun getLayoutId(): Int = R.layout.activity_cooling_splash

    /**
     * Left empty so that Back does nothing while the three-second timer runs.
     */
    override fun onBackPressed() {
    }
}
