/*
 * Hosts SpeedTestFragment in rl_container and sets a light status-bar font through ImmersionBar.
 */
package com.zalnovex.app.speed

import android.os.Bundle

import com.gyf.immersionbar.ImmersionBar
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int  = R.layout.activity_speed_main

    override fun initViews() {
    }

    var fragment:SpeedTestFragment ? =null

    override fun initData(savedInstanceState: Bundle?) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()

        // A new activity instance always starts with a null field, so a new fragment is built each
        // time, but it is attached only when there is no saved state.
        if(fragment == null){
            fragment =SpeedTestFragment()
        }
        val db = supportFragmentManager.beginTransaction()
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) db.add(R.id.rl_container,fragment!!).commit()
    }
}
