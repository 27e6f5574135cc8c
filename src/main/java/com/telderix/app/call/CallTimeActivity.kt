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
import app.model.call.bean.TimeBean
import app.common.util.StatusBarUtil
import app.common.util.SpUtil
import app.ads.util.showBanner

/**
 * Lets the user pick a delay of 5 to 40 seconds; a tap returns it at once with result code 102.
 */
class CallTimeActivity : BaseActivity() {

    private var times: ArrayList<TimeBean>? = null
    private var timeAdapter: TimeAdapter? = null
    override fun initViews() {
        val aBanner: FrameLayout = findViewById(R.id.fl_a_container)
        showBanner(aBanner)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.fitStatusBar(this, findViewById<RelativeLayout>(R.id.rl_time_top))
        StatusBarUtil.setStatusBarMode(this, true)
        SpUtil.put("isFirst", true)
        SpUtil.put("isFirst3", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A value outside the listed delays leaves every entry unmarked.
        val time = intent.getIntExtra("time", 0)
        times = arrayListOf(
            TimeBean(5, time == 5),
            TimeBean(10, time == 10),
            TimeBean(20, time == 20),
            TimeBean(30, time == 30),
            TimeBean(40, time == 40)
        )
        findViewById<RecyclerView>(R.id.rcv_time_item).layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        timeAdapter = TimeAdapter()
        findViewById<RecyclerView>(R.id.rcv_time_item).adapter = timeAdapter
        timeAdapter?.O(times)
        timeAdapter?.T { adapter, view, position ->
            for (l in this@CallTimeActivity.times!!) {
                l.enabled = false
            }
            times!![position].enabled = !times!![position].enabled
            timeAdapter?.notifyDataSetChanged()
            // The choice is returned immediately, so no save button is needed.
            val intent = Intent()
            intent.putExtra("selectTime", times!![position].seconds)
            setResult(102, intent)
            finish()
        }
    }

    override val layoutId: Int
        get() = 2131427371

}
