/*
 * Lets the user pick one of five countdown lengths in seconds and returns the pick at once.
 * initData builds the rows from the incoming "time" extra and checks the row whose seconds match;
 * TimeAdapter draws the check icons from those flags. A row tap ends the screen with that row's
 * seconds under "selectTime". Back closes it with no result set.
 */
package com.telderix.app.call

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.timer.CountdownInfo
import app.util2.StatusBarUtils
import app.util2.PrefUtils
import app.util.prepareViewGroup

class CallTimeActivity : BaseActivity() {

    private var times: ArrayList<CountdownInfo>? = null
    private var timeAdapter: TimeAdapter? = null
    override fun initViews() {
        val aBanner: FrameLayout = findViewById(R.id.fl_a_container)
        prepareViewGroup(aBanner)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_time_top))
        StatusBarUtils.setLightStatusBar(this, true)
        // Written on each start of this screen, before any row is tapped.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst3", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val time = intent.getIntExtra("time", 0)
        // A "time" extra that matches none of the five values, such as the default 0, leaves every
        // row unchecked.
        times = arrayListOf(
            CountdownInfo(5, time == 5),
            CountdownInfo(10, time == 10),
            CountdownInfo(20, time == 20),
            CountdownInfo(30, time == 30),
            CountdownInfo(40, time == 40)
        )
        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        timeAdapter = TimeAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = timeAdapter
        timeAdapter?.setNewInstance(times)
        timeAdapter?.setOnItemClickListener { adapter, view, position ->
            for (l in this@CallTimeActivity.times!!) {
                l.enabled = false
            }
            // The loop has cleared every flag, so this always leaves only the tapped row checked;
            // finish follows straight after the refresh.
            times!![position].enabled = !times!![position].enabled
            timeAdapter?.notifyDataSetChanged()
            val intent = Intent()
            intent.putExtra("selectTime", times!![position].seconds)
            setResult(102, intent)
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_call_time

}
