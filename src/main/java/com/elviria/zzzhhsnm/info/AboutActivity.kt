/*
 * Shows a static about screen with a title set in code and the app version. It pads the top bar
 * below the status bar and applies the default status bar style. The back icon closes the screen.
 */
package com.elviria.zzzhhsnm.info

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.common.util.AppInfo
import app.util2.StatusBarUtils
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initViews() {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.applyDefault(this)
        
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "关于我们"
        
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // The version name is prefixed with "V", so a version name of 1.2.0 shows as V1.2.0.
        tvVersion.text = "V${AppInfo.versionName()}"
    }

    override fun initData(savedInstanceState: Bundle?) {
        val back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener { finish() }
    }
}
