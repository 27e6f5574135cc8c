/*
 * Shows a list of five tasks that a CountDownTimer marks complete one per tick, then opens
 * ResultActivity and closes itself. initViews fills taskList and hands it to the adapter. onTick
 * later mutates those same items by index and notifies the adapter row by row. Separately,
 * BatteryViewModel emissions update a remaining-time estimate that is derived only from the
 * battery percentage.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.main.adapter.CompletionAdapter
import com.battery.viewmodel.BatteryViewModel
import com.elviria.zzzhhsnm.base.BaseActivity
import com.model.bean.TaskItem
import com.zj.clear.speedrun.R

import app.util2.PrefUtils
import app.util2.StatusBarUtils

import app.util.invokeCallbackSafe
import app.util.prepareViewGroup

import kotlin.math.abs

import org.jetbrains.anko.startActivity

class BatteryOptimizeActivity : BaseActivity() {

    /**
     * The timer is kept in a field so onDestroy can cancel any pending ticks and the onFinish
     * navigation.
     */
    private var countDownTimer: CountDownTimer? = null
    private val adapter = CompletionAdapter(this)
    val taskList: MutableList<TaskItem> = mutableListOf()
    /**
     * This is the tick length in milliseconds. The timer runs for (task count + 1) ticks, so five
     * tasks take 3000 ms.
     */
    val tickInterval: Long = 500
    private var percent = -1

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_optimize
    }

    override fun initViews() {
        findViewById<RecyclerView>(R.id.app_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.app_list).adapter = adapter
        // With no item animator, each notifyItemChanged redraws its row directly, without a change
        // animation.
        findViewById<RecyclerView>(R.id.app_list).itemAnimator = null
        taskList.add(TaskItem("后台耗电优化", false))
        taskList.add(TaskItem("锁屏省电优化", false))
        taskList.add(TaskItem("锁屏超时优化", false))
        taskList.add(TaskItem("自动耗电优化", false))
        taskList.add(TaskItem("应用互唤醒优化", false))
        // The adapter receives the same list object that onTick later marks complete item by item.
        adapter.setNewInstance(taskList)
        startCountdown()
        val batteryViewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        batteryViewModel.powerConnection().observe(this) { connection ->
            updateTimeText(connection.isConnected)
        }
        batteryViewModel.batteryInfo().observe(this) { info ->
            if (percent != info.percent) {
                percent = info.percent
            }
            // The estimate is refreshed on each battery reading using the current connection
            // value. Until the connection stream has emitted, that value is null and this step is
            // skipped.
            batteryViewModel.powerConnection().value?.let { updateTimeText(it.isConnected) }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst1", true)
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, false)
        prepareViewGroup(this, findViewById(R.id.fl_n))
        findViewById<TextView>(R.id.tv_title).text = "电池修复"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    /**
     * Splits a fractional hour count into parts: type 0 returns the whole hours, and any other
     * type returns the leftover fraction converted to minutes. For example, 7.5 gives "7" for type
     * 0 and "30" for type 1.
     */
    fun formatTimePart(time: Float, type: Int): String {
        var hour = time.toInt()
        val min = ((time - hour) * 60).toInt()
        return if (type == 0) {
            "${abs(hour)}"
        } else {
            //不是小时的话就是分钟
            "${abs(min)}"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    /**
     * Nothing is shown until a percentage has arrived. The estimate assumes 10 minutes per
     * percent, so 45% becomes 450 minutes, which is 7.5 hours and displays as 7 hours 30 minutes.
     */
    fun updateTimeText(isCharging: Boolean) {
        if (percent == -1) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppCompatTextView>(R.id.tv_text).text = "预计可用时间"
            findViewById<AppCompatTextView>(R.id.tv_time).text =
                formatTimePart(percent * 10f / 60, 0) + "小时" + formatTimePart(
                    percent * 10f / 60,
                    1
                ) + "分钟"
        }
    }


    fun startCountdown() {
        countDownTimer =
            object : CountDownTimer((taskList.size + 1) * tickInterval, tickInterval) {
                // invokeCallbackSafe is given this activity and wraps the launch of ResultActivity
                // with from_statu 8, followed by closing this screen.
                override fun onFinish() {
                    invokeCallbackSafe(this@BatteryOptimizeActivity) {
                        this@BatteryOptimizeActivity.startActivity<ResultActivity>(
                            "from_statu" to 8
                        )
                        finish()
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Each elapsed tick marks the next task in the list as complete
                    if (taskList.size > (millisUntilFinished / tickInterval).toInt()) {
                        val itemIndex =
                            taskList.size - (millisUntilFinished / tickInterval).toInt() - 1
                        if (itemIndex < taskList.size) {
                            taskList[itemIndex].isComplete = true
                            // Only the changed row is refreshed, and the list scrolls so the newly
                            // completed item is visible.
                            adapter.notifyItemChanged(itemIndex)
                            findViewById<RecyclerView>(R.id.app_list).smoothScrollToPosition(
                                itemIndex
                            )
                        }
                    }
                }
            }
        countDownTimer?.start()
    }
}
