/*
 * Hosts two tab fragments in a single container and shows one at a time by queuing hides and one
 * show or add in a single fragment transaction. initData recovers any fragments restored after a
 * recreation, then showDefaultTab selects the home tab, and only after that are the tab click
 * listeners attached. The isSelected flag on each tab layout records which tab is current; the
 * click handlers read it to ignore a repeated tap. Leaving the activity through back takes two
 * presses within two seconds.
 */
package com.elviria.zzzhhsnm.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.gyf.immersionbar.ImmersionBar
import com.elviria.zzzhhsnm.base.BaseActivity
import com.elviria.zzzhhsnm.boost.HomeFragment
import com.elviria.zzzhhsnm.info.AboutFragment
import com.umeng.analytics.MobclickAgent
import com.zj.clear.speedrun.R

class  MainActivity : BaseActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
     * the first press always exceeds the two-second window.
     */
    private var lastBackPressTime: Long = 0
    /**
     * The same fragment instances are shown and hidden on every switch. settingsFragment stays
     * null until the second tab is first opened, unless one was restored.
     */
    var homeFragment: HomeFragment? = null
    var settingsFragment: AboutFragment? = null

    private val handler = Handler()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initViews() {

    }

    @SuppressLint("ResourceType")
    override fun initData(savedInstanceState: Bundle?) {
        // After a recreation the fragment manager has put back the tab fragments: they are taken up
        // again, and a HomeFragment is created only when none was restored.
        homeFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        settingsFragment = supportFragmentManager.fragments.filterIsInstance<AboutFragment>().firstOrNull()
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        showDefaultTab()
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(this::onHomeTabClick)
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(this::onSettingsTabClick)
    }

    /**
     * Only queues hide operations for whichever fragments exist. The caller must still add its
     * show or add and then commit the transaction.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (settingsFragment != null) {
            transaction.hide(settingsFragment!!)
        }
    }

    /**
     * Expects homeFragment to be non-null, which initData guarantees before calling it. The status
     * bar uses light text on this tab.
     */
    fun showDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        val transaction = supportFragmentManager.beginTransaction()
        // A new home fragment is added without a hide pass, before any other fragment is in the
        // container; one restored after a recreation is shown again and the other restored one hidden.
        if (homeFragment!!.isAdded) {
            hideFragments(transaction)
            transaction.show(homeFragment!!)
        } else {
            transaction.add(R.id.frame_layout, homeFragment!!)
        }
        transaction.commit()
        // Marking tab one as selected makes onHomeTabClick return early until the other tab is
        // chosen.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_1_sel)
        findViewById<LinearLayout>(R.id.ll_one).setBackgroundResource(R.drawable.icon_tab_item_bg)
    }

    /**
     * Clears the selection flag, text colour, icon and background of both tabs. Each click handler
     * then styles only the tab it selects.
     */
    fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.black))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.black))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_1_norm)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_2_norm)
        findViewById<LinearLayout>(R.id.ll_one).setBackgroundResource(0)
        findViewById<LinearLayout>(R.id.ll_two).setBackgroundResource(0)
    }

    @SuppressLint("ResourceType")
    private fun onHomeTabClick(view: View) {
        // The early return avoids an empty transaction and a repeated analytics event when the
        // current tab is tapped again.
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
        // Recorded on each switch to the home tab, but not on the initial showDefaultTab.
        MobclickAgent.onEvent(this, "qlzq")
        // After initData, homeFragment is always set, so the show branch is taken. The add branch
        // only covers a null field.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
            transaction.add(R.id.frame_layout, homeFragment!!)
        } else {
            transaction.show(homeFragment!!)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_1_sel)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        findViewById<LinearLayout>(R.id.ll_one).setBackgroundResource(R.drawable.icon_tab_item_bg)
        transaction.commit()


    }

    @SuppressLint("ResourceType")
    private fun onSettingsTabClick(view: View) {
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        resetTabs()
        // Dark status bar text on this tab, while the home tab uses light text.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // The about fragment is created and added on its first visit; later visits only show it
        // again.
        if (settingsFragment == null) {
            settingsFragment = AboutFragment()
            transaction.add(R.id.frame_layout, settingsFragment!!)
        } else {
            transaction.show(settingsFragment!!)
        }

        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.colorWhite))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_2_sel)
        findViewById<LinearLayout>(R.id.ll_two).isSelected = true
        findViewById<LinearLayout>(R.id.ll_two).setBackgroundResource(R.drawable.icon_tab_item_bg)
        transaction.commit()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: with the last prompt stored at 10000, a press at 11500 gives 1500, which is not
        // above 2000, so the activity finishes. A press at 13000 gives 3000, so the prompt shows
        // again and 13000 is stored.
        if (currentTime - lastBackPressTime > 2000) { // 双击间隔设为2秒
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any callbacks or messages still queued on this activity's handler.
        handler.removeCallbacksAndMessages(null)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
