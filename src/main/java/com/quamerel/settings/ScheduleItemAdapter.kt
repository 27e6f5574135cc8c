/*
 * Binds each ScheduleBean of one day to a row showing its begin time, content, reminder count and
 * end time. It sets the connecting lines so the first row has no top line and the last of several
 * rows has no bottom line. Tapping a row opens ScheduleDetailActivity. DateGroupAdapter creates
 * one instance each time it binds a day row.
 */
package com.quamerel.settings

import android.app.Activity
import app.schedule.DateStorage
import app.schedule.ScheduleBean
import app.util.invokeCallbackSafe
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R
import java.text.DecimalFormat

class ScheduleItemAdapter :
    BaseQuickAdapter<ScheduleBean, BaseViewHolder>(R.layout.item_schedule) {


    /**
     * Today's date parts, read once when the adapter is built; indexes 0, 1 and 2 are compared
     * with the end year, month and day.
     */
    private val todayParts = DateStorage.currentDate()
    private val timeFormat = DecimalFormat("00")

    override fun convert(holder: BaseViewHolder, schedule: ScheduleBean) {

        // The hour is unpadded and the minute padded, so 9 and 5 show as "9:05".
        holder.setText(R.id.tv_schedule_base_time, "${schedule.beginHour}:${timeFormat.format(schedule.beginMinute)}")
        holder.setText(R.id.tv_schedule_content, schedule.content)

        // A single type 1 reminder hides the reminder count; a null list counts as 0.
        if (schedule.remindList != null && schedule.remindList!!.size == 1 && schedule.remindList!![0].type == 1) {
            holder.setVisible(R.id.tv_schedule_remind_desc, false)
        } else {
            holder.setVisible(R.id.tv_schedule_remind_desc, true)
            holder.setText(R.id.tv_schedule_remind_desc, "${schedule.remindList?.size ?: 0}个提醒")
        }

        // All end fields 0 means no end time; an end on the hour (for example 10:00) is shown.
        if (schedule.endYear > 0 && schedule.endMonth > 0 && schedule.endDay > 0) {
            holder.setVisible(R.id.tv_schedule_end_time, true)

            // An end on the current day shows only its time; an end on any other day shows its
            // date.
            if (schedule.endYear == todayParts!![0] && schedule.endMonth == todayParts!![1] && schedule.endDay == todayParts!![2]) {
                holder.setText(R.id.tv_schedule_end_time, "${schedule.endHour}:${timeFormat.format(schedule.endMinute)}结束")
            } else {
                holder.setText(R.id.tv_schedule_end_time, "${schedule.endYear}-${schedule.endMonth}-${schedule.endDay}结束")
            }

        } else {
            holder.setVisible(R.id.tv_schedule_end_time, false)
        }

        if (holder.adapterPosition == 0)
            holder.setVisible(R.id.top_line, false)
        else
            holder.setVisible(R.id.top_line, true)

        // With a single row this test is false, so that row keeps its bottom line.
        if (holder.adapterPosition == data.size - 1 && data.size > 1)
            holder.setVisible(R.id.bottom_line, false)
        else
            holder.setVisible(R.id.bottom_line, true)


        holder.itemView.setOnClickListener {

            // Any exception from the cast or from starting the detail screen is caught and
            // dropped, so the tap then has no effect.
            try {
                (context as Activity).invokeCallbackSafe {
                    ScheduleDetailActivity.start(context, schedule)
                }
            } catch (e: Exception) {
            }
        }
    }
}
