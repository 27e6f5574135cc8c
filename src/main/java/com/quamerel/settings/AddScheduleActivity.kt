/*
 * Hosts a single AddScheduleFragment in fl_info and gives it the schedule handed over by the
 * companion's start, or a fresh empty one from AlarmScheduler when none is pending. initData runs
 * the setup in a fixed order: it writes two preference flags, removes any fragments the manager
 * still holds, creates the fragment, styles the status bar, wires cancel and save, and then
 * setupPage shows the fragment and passes it the schedule. Cancel and back both open an
 * ActionDialog whose confirm finishes the page, while save is forwarded to the fragment's own
 * saveSchedule.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.schedule.ActionDialog
import app.schedule.AlarmScheduler
import app.schedule.FragmentSwitcher
import app.schedule.ScheduleBean
import app.util.invokeCallbackSafe
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

class AddScheduleActivity : BaseActivity() {

    private lateinit var fragmentManager: FragmentManager
    private var currentFragment: Fragment? = null
    private var currentTab = 0
    /**
     * One slot per tab, but only index 0 is filled by initFragments, so switchTab may only be
     * given 0 here; any other position would index past this one-element array.
     */
    private val fragments = arrayOfNulls<Fragment>(1)
    private var exitDialog: ActionDialog? = null

    companion object {
        /**
         * Held in the companion so start can hand the schedule over without putting it in the
         * Intent; onDestroy clears it when the page finishes (not when it is recreated).
         */
        private var pendingSchedule: ScheduleBean? = null

        fun start(activity: Activity, tabIndex: Int, schedule: ScheduleBean) {
            setInitialTab(tabIndex)
            pendingSchedule = schedule
            activity.startActivity(Intent(activity, AddScheduleActivity::class.java))
        }

        fun setInitialTab(tabIndex: Int) {
            // The page always opens on the first tab, so the index is not kept
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_schedule

    override fun initViews() {
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initData(savedInstanceState: Bundle?) {
        // Both flags are written as true every time initData runs, including after the activity is
        // recreated.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirstSchedu", true)

        fragmentManager = supportFragmentManager
        // Fragments restored from saved state are removed before a new one is created, so only one
        // AddScheduleFragment sits in fl_info. commitNow finishes the removal before switchTab
        // adds the new fragment.
        clearFragments()
        initFragments()

        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_add_top))
        StatusBarUtils.setLightStatusBar(this, true)

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            showExitDialog()
        }

        // Save taps pass through the debounced listener and invokeCallbackSafe before reaching
        // saveSchedule.
        ViewClicks.onClickDebounced(findViewById(R.id.tv_right_title), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@AddScheduleActivity) {
                    saveSchedule()
                }
            }
        })

        setupPage()
    }

    private fun initFragments() {
            fragments[0] = AddScheduleFragment()
    }

    private fun setupPage() {
        findViewById<TextView>(R.id.tv_title).text = "添加日程"

        // switchTab must run before the cast below, because it is what sets currentFragment.
        switchTab(0)

        // When nothing was handed over, the empty schedule is stored in the companion. A later
        // recreation that does not finish the page then reuses that same instance.
        if (pendingSchedule == null) {
            pendingSchedule = AlarmScheduler.createEmptySchedule()
        }
        (currentFragment as AddScheduleFragment).setSchedule(pendingSchedule!!)
    }

    private fun switchTab(@IntRange(from = 0, to = 2) position: Int) {
        currentFragment = FragmentSwitcher.switchFragment(
            fragmentManager,
            currentFragment,
            fragments[position],
            R.id.fl_info, position, false
        )
        currentTab = position
    }

    private fun showExitDialog() {
        // A new dialog is built on each press; the field keeps only the latest one.
        exitDialog = ActionDialog(this)
        exitDialog?.setListener(object : ActionDialog.ActionListener {
            override fun onConfirm() {
                finish()
            }
        })
        exitDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every fragment held by the manager receives each result, whatever request it came from.
        if (supportFragmentManager.fragments.size > 0) {
            for (fragment in supportFragmentManager.fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        showExitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) pendingSchedule = null
    }

    private fun clearFragments() {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                transaction.detach(fragment)
                transaction.remove(fragment)
            }
        }
        transaction.commitNowAllowingStateLoss()
    }
    
    private fun saveSchedule() {
        // Save is only forwarded while tab 0 is current; currentTab is updated by switchTab.
        if (currentTab == 0) {
            (currentFragment as AddScheduleFragment).saveSchedule()
        }
    }
}
