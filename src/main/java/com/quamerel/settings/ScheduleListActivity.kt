/*
 * Shows all stored schedules grouped by date, earliest date first, with each group laid out by
 * DateGroupAdapter, or an empty view when none are stored. The list is reloaded from ScheduleStore
 * in initViews and on every resume. It listens on the default EventBus from initData until
 * onDestroy. An "addSchedule" string reschedules the alarm of every stored schedule, and a
 * "Schedule_remind" event from ScheduleAlarmReceiver shows a reminder dialog. The add button and
 * the empty view both open AddScheduleActivity with a fresh empty schedule.
 */
package com.quamerel.settings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.AlarmScheduler
import app.schedule.DaySchedule
import app.schedule.ScheduleBean
import app.schedule.core.data.ScheduleMessageEvent
import app.schedule.ScheduleReminderDialog
import app.schedule.ScheduleStore
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import java.text.SimpleDateFormat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleListActivity : BaseActivity() {

    /**
     * Passed to AddScheduleActivity by the add button; nothing here changes it from 0.
     */
    private var tabIndex = 0

    private var scheduleList = arrayListOf<ScheduleBean>()

    private var dateAdapter: DateGroupAdapter? = null

    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日")

    /**
     * Each of these getters calls findViewById on every access rather than caching the view.
     */
    private val rl_schedule_top: View get() = findViewById(R.id.rl_schedule_top)
    private val rcv_schedule_list: RecyclerView get() = findViewById(R.id.rcv_schedule_list)
    private val ll_schedule_empty: View get() = findViewById(R.id.ll_schedule_empty)
    private val iv_back: View get() = findViewById(R.id.iv_back)
    private val tv_right_title: View get() = findViewById(R.id.tv_right_title)
    private val fl_container: FrameLayout get() = findViewById(R.id.fl_container)

    override fun getLayoutId(): Int = R.layout.activity_schedule_list

    override fun initViews() {

        // dateAdapter is assigned in initData. If this runs first, loadSchedules still switches
        // visibility but skips dateAdapter?.setList, and the list fills on onResume.
        refreshList()

    }

    override fun initData(savedInstanceState: Bundle?) {

        // Set true here and cleared by the next onResume, which then prepares fl_container once.
        PrefUtils.put("isFirstSchedu", true)

        StatusBarUtils.padViewForStatusBar(this, rl_schedule_top)
        StatusBarUtils.setLightStatusBar(this, true)


        // Pairs with the unregister in onDestroy; both onEvent methods receive events only while
        // the activity is registered.
        EventBus.getDefault().register(this)
        rcv_schedule_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        dateAdapter = DateGroupAdapter()
        rcv_schedule_list.adapter = dateAdapter
        iv_back.setOnClickListener { finish() }


        ViewClicks.onClickDebounced(tv_right_title) {
            this@ScheduleListActivity.invokeCallbackSafe {
                AddScheduleActivity.start(this@ScheduleListActivity, tabIndex, AlarmScheduler.createEmptySchedule())
            }
        }

        ViewClicks.onClickDebounced(ll_schedule_empty) {
            this@ScheduleListActivity.invokeCallbackSafe {

                AddScheduleActivity.start(
                    this@ScheduleListActivity,
                    0,
                    AlarmScheduler.createEmptySchedule()
                )
            }
        }

    }


    fun refreshList() {

        loadSchedules()
    }

    // 按日期分组活动安排列表
    fun groupByDate(items: ArrayList<ScheduleBean>): List<DaySchedule> {

        // Groups follow the order in which dates first appear, because toSet keeps
        // first-occurrence order, so sorted input gives groups in date order. For example, dates
        // A, A, B give group A with the first two items and group B with the third, each group
        // keeping input order.
        val dates = mutableListOf<String>()
        items.forEach {
            dates.add(it.date)
        }

        val daySet: Set<String> = dates.toSet()

        val list = mutableListOf<DaySchedule>()
        daySet.forEach {
            list.add(DaySchedule(it, mutableListOf()))
        }

        for (i in 0 until list.size) {
            for (j in 0 until items.size) {
                if (items[j].date == list[i].date) {
                    list[i].schedules.add(items[j])
                }
            }
        }

        return list
    }

    /**
     * Sorts before grouping, so both the groups and the items inside them come out in date order.
     */
    fun loadSchedules() {

        scheduleList = ScheduleStore.getScheduleList()

        if (scheduleList.size > 0) {

            rcv_schedule_list.visibility = View.VISIBLE
            ll_schedule_empty.visibility = View.GONE

            // Equal dates compare as 0 and keep their stored order; a date that fails to parse
            // throws here.
            scheduleList.sortWith(Comparator { o1, o2 ->

                dateFormat.parse(o1.date).compareTo(dateFormat.parse(o2.date))

            })

            dateAdapter?.setList(groupByDate(scheduleList))
        } else {
            rcv_schedule_list.visibility = View.GONE
            ll_schedule_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Runs for "addSchedule" events and asks AlarmScheduler to schedule the next alarm of each
     * stored schedule.
     */
    fun rescheduleAll() {
        ScheduleStore.getScheduleList().forEach {
            AlarmScheduler.scheduleNextAlarm(it)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * EventBus picks between the two onEvent methods by the posted event's type: a String reaches
     * this one and a ScheduleMessageEvent reaches the other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {

        when (fromMsg) {
            "addSchedule" -> {
                if (!isFinishing)
                    rescheduleAll()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        refreshList()

        // Clears the flag before preparing the container, so later resumes skip this step until
        // initData sets the flag again.
        if (PrefUtils.getBoolean("isFirstSchedu")) {
            PrefUtils.put("isFirstSchedu", false)

            prepareViewGroup(fl_container)
        }

    }


    /**
     * 接收提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: ScheduleMessageEvent) {

        // Repeats the receiver's checks against the schedule as loaded now, so a schedule that has
        // since been marked done or is missing shows no dialog.
        when (fromMsg.message) {
            "Schedule_remind" -> {

                if (isFinishing)
                    return

                val schedule =
                    ScheduleStore.getScheduleById(fromMsg.id) ?: return

                if (schedule.remindList != null && schedule.remindList!!.size == 1 && schedule.remindList!![0].type == 1)
                    return

                // 标记为已完成的活动不再提醒
                if (schedule.isDone)
                    return

                ScheduleReminderDialog(this, schedule).show()


            }
        }

    }

}
