/*
 * Shows the installed apps in a six-column grid with their count, plus the current temperature.
 * The user can toggle apps, and the commit button opens CoolingSplashActivity and closes this
 * screen. initViews builds the list and wires the toggle; initData fills the temperature and binds
 * the back and commit buttons. Back leaves straight away, with no dialog.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import app.device.info.TemperatureStore
import app.util.getInstalledApps
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import com.main.adapter.RunningAppAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.appinfo.bean.AppItem
import com.zj.clear.speedrun.R
import app.util2.ViewClicks
import app.util2.PrefUtils
import org.jetbrains.anko.internals.AnkoInternals

class RunningAppsActivity : BaseActivity() {

    /**
     * The adapter is created when the activity is constructed, with the activity passed in, and is
     * bound to the grid in initViews.
     */
    private val adapter = RunningAppAdapter(this)

    override fun getLayoutId() = R.layout.activity_homecot
    override fun initViews() {
        findViewById<RecyclerView>(R.id.app_list).layoutManager = GridLayoutManager(this,6)
        findViewById<RecyclerView>(R.id.app_list).adapter=adapter
        val installedApps = getInstalledApps()
        // The count comes from the full list that getInstalledApps returns, the same list handed
        // to the adapter.
        findViewById<AppCompatTextView>(R.id.tv_app_number).text = "${installedApps.size.toString()}个运行中的软件发热"
        adapter.setNewInstance(installedApps)
        // A toggle flips the tapped app's isSelect and redraws only that cell.
        adapter.setToggleListener { position, item ->
            val bean = adapter.data[position] as AppItem
            bean.isSelect = !bean.isSelect
            adapter?.notifyItemChanged(position)
        }
        prepareViewGroup(this,findViewById(R.id.fl_n))
    }

    override fun initData(status: Bundle?) {
        PrefUtils.put("isFirst",true)
        PrefUtils.put("isFirst1",true)
        prepareViewGroup(this,findViewById<ViewGroup>(R.id.rl_top))
        // toInt drops any fraction, so a reading of 38.7 is shown as 38.
        findViewById<AppCompatTextView>(R.id.tv_number).text = TemperatureStore.instance().temperature().toInt().toString()
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_back)){
            onBackPressed()
        }
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_commit)){
            launchCleanerAndFinish()
        }

    }

    private fun launchCleanerAndFinish() {
        // Finishing right after the launch keeps back from returning here from
        // CoolingSplashActivity.
        invokeCallbackSafe {
            AnkoInternals.internalStartActivity(this, CoolingSplashActivity::class.java, emptyArray())
            this.finish()
        }
    }

    override fun onBackPressed()
    {
        // Back closes the screen at once, without a confirmation step.
        finish()
    }
}
