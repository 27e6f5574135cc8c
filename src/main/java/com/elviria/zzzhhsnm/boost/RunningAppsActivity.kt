package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.device.status.AgreementHelper
import common.ext.functions.getInstalledApps
import common.ext.functions.invokeOnActivity
import common.ext.functions.prepareViewGroup
import com.main.adapter.RunningAppAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.data.bean.AppItem
import com.zj.clear.speedrun.R
import common.tools.util.AdManager
import common.tools.util.ClickHelper
import common.tools.util.SpHelper
import k.a.a.f.a

class RunningAppsActivity : BaseActivity() {

    private val adapter = RunningAppAdapter(this)

    override fun getLayoutId() = R.layout.activity_homecot
    override fun initViews() {
        // Six columns per row; the list shows every installed app returned by getInstalledApps,
        // and the count label below uses the same list size.
        findViewById<RecyclerView>(R.id.app_list).layoutManager = GridLayoutManager(this,6)
        findViewById<RecyclerView>(R.id.app_list).adapter=adapter
        val installedApps = getInstalledApps(this)
        findViewById<AppCompatTextView>(R.id.tv_app_number).text = "${installedApps.size.toString()}个运行中的软件发热"
        adapter.O(installedApps)
        // Tapping an item flips its isSelect flag in place and redraws only that row; the cast
        // assumes every adapter item is an AppItem.
        adapter.setToggleListener { position, item ->
            val bean = adapter.m()[position] as AppItem
            bean.isSelect = !bean.isSelect
            adapter?.notifyItemChanged(position)
        }
        prepareViewGroup(this,findViewById(R.id.fl_n))
    }

    override fun initData(status: Bundle?) {
        SpHelper.put("isFirst",true)
        SpHelper.put("isFirst1",true)
        AdManager.showBanner(this,findViewById(R.id.rl_top))
        findViewById<AppCompatTextView>(R.id.tv_number).text = AgreementHelper.get().count().toInt().toString()
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_back)){
            onBackPressed()
        }
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_commit)){
            launchCleanerAndFinish()
        }

    }

    /**
     * Opens CoolingSplashActivity and closes this screen so back navigation does not return to the
     * app list.
     */
    private fun launchCleanerAndFinish() {
        invokeOnActivity {
            a.d(this, CoolingSplashActivity::class.java)
            this.finish()
        }
    }

    /**
     * Back closes the screen directly without a confirmation.
     */
    override fun onBackPressed()
    {
        finish()
    }
}
