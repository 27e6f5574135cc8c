/*
 * Binds one row per DaySchedule: the row shows the day's date and hosts a nested list that
 * ScheduleItemAdapter fills with that day's schedules, sorted by begin time. Every bind builds a
 * new layout manager and a new item adapter for the nested list, so a recycled row never keeps the
 * previous day's items.
 */
package com.quamerel.settings

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.DaySchedule
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R
import java.text.SimpleDateFormat

class DateGroupAdapter : BaseQuickAdapter<DaySchedule, BaseViewHolder>(R.layout.item_date_group) {

    /**
     * Holds only the adapter made by the most recent convert call; rows bound earlier keep their
     * own adapters.
     */
    private var scheduleAdapter: ScheduleItemAdapter? = null

    /**
     * The begin hour and minute are joined with a colon and parsed here. Comparing the parsed
     * Dates puts 9:30 before 10:5, which plain text ordering would reverse.
     */
    private val timeFormat = SimpleDateFormat("HH:mm")

    override fun convert(holder: BaseViewHolder, item: DaySchedule) {

        holder.setText(R.id.tv_schedule_date, item.date)

        val rcvSchedule = holder.getView<RecyclerView>(R.id.rcv_schedule)
        rcvSchedule.layoutManager = LinearLayoutManager(context)
        scheduleAdapter = ScheduleItemAdapter()
        rcvSchedule.adapter = scheduleAdapter

        // Sorts the DaySchedule's own list in place. Equal begin times compare as 0 and keep
        // their order.
        item.schedules.sortWith(Comparator { o1, o2 ->

            timeFormat.parse("${o1.beginHour}:${o1.beginMinute}")
                    .compareTo(timeFormat.parse("${o2.beginHour}:${o2.beginMinute}"))

        })

        scheduleAdapter?.setList(item.schedules)
    }
}
