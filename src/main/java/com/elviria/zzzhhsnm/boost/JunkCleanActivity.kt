/*
 * Shows a junk-clean screen configured by intent extras. The "type" extra selects the title and,
 * together with "withinTenMinute", chooses between an empty-state view and the data layout. The
 * back icon uses a debounced click that routes through onBackPressed. A container view is prepared
 * again on every onStart.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.format.size.SizeFormatter
import app.util2.ViewClicks
import common.ui.helper.MathUtils
import app.util2.PrefUtils
import app.util2.StatusBarUtils

import app.util.prepareViewGroup

class JunkCleanActivity : BaseActivity() {
    /**
     * The type defaults to 1 when the extra is absent. Values 1 to 4 select a title; any other
     * value leaves the layout's title unchanged.
     */
    var type = 1
        private set
    private var withinTenMinute= false

    override fun getLayoutId(): Int {
        return R.layout.activity_junk_clean
    }

    override fun initData(savedInstanceState: Bundle?) {
        PrefUtils.put("isFirst", true)
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_com_title))
        type = intent.getIntExtra("type", 1)
        withinTenMinute = intent.getBooleanExtra("withinTenMinute",false)
        var rubbishNumber = intent.getDoubleExtra("rubbishNumber", 0.0)
        // The empty state appears only for types 1 and 4 when the flag is set. Types 2 and 3
        // always show the data layout.
        if ((type == 1 || type == 4) && withinTenMinute) {
            findViewById<RelativeLayout>(R.id.rl_have_data).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_no_data).setVisibility(View.VISIBLE)
        } else {
            findViewById<RelativeLayout>(R.id.rl_have_data).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_no_data).setVisibility(View.GONE)
        }
        initBackButton()
        updateTitle()
        // A random byte count is built from Math.random() times 2^30 plus 100, rounded to one
        // decimal place and truncated to a Long. The result ranges from 100 to about 1 GiB. It is
        // then formatted into red-coloured HTML text.
        val size = (MathUtils.roundHalfUp(Math.random() * ((1024 * 1024 * 1024).toDouble()) + 100L, 1)).toLong()
        val foundText = "已发现<font color='#F02525'>" + SizeFormatter.formatSize(size) + "</font>垃圾"
    }

    fun initBackButton() {
        // The click goes through onBackPressed, so the override below also runs for the back icon.
        ViewClicks.onClickDebounced(findViewById(R.id.iv_com_back), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })
    }

    fun updateTitle() {
        when (type) {
            1 -> (findViewById<TextView>(R.id.tv_common_title)).text = "深度清理"
            2 -> (findViewById<TextView>(R.id.tv_common_title)).text = "大文件清理"
            3 -> (findViewById<TextView>(R.id.tv_common_title)).text = "安装包清理"
            4 -> (findViewById<TextView>(R.id.tv_common_title)).text = "一键加速"
        }
    }

    override fun initViews() {
    }

    /**
     * After the default back handling, the activity is finished explicitly and Glide requests tied
     * to it are paused.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Glide.with(this).pauseRequests()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This runs on every onStart, so the container is prepared again each time the screen returns
     * to the foreground.
     */
    override fun onStart() {
        super.onStart()
        val rl = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareViewGroup(this, rl)
    }
}
