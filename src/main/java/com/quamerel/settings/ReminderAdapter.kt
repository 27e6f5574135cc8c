/*
 * Lists the reminder configs of one schedule and shows, for each, when it fires: the base time
 * from setBaseTime minus an offset chosen by item.type. Types 3 to 8 use fixed offsets, type 9
 * builds its offset from item.data and item.customType, and type 2 shows the base time itself.
 * DateUtils.parseAndAddSeconds turns the base fields and a negative seconds offset into a Date,
 * which the shared Calendar splits back into fields for display. Call setBaseTime before the list
 * is bound, because convert reads its fields.
 */
package com.quamerel.settings

import app.schedule.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

class ReminderAdapter :
    BaseQuickAdapter<TimerConfig, BaseViewHolder>(R.layout.item_add_reminder) {

    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0

    /**
     * Pads minutes to two digits, so 5 shows as "05"; hours, days and months are printed unpadded.
     */
    private val timeFormat = DecimalFormat("00")
    /**
     * One Calendar is reused by every bind; each branch sets its time before reading any field.
     */
    private val calendar = Calendar.getInstance()

    override fun convert(holder: BaseViewHolder, item: TimerConfig) {

        // Types with no branch here, such as 1, leave both text views as the layout or a previous
        // bind set them.
        when (item.type) {
            2 -> {

                // Shows the stored base fields directly, with only the minute padded.
                holder.setText(R.id.tv_timer_name, "正点提醒:")
                holder.setText(
                    R.id.tv_timer_time, "${year}-${month}-${day}  ${hour}:${timeFormat.format(
                        minute
                    )}"
                )

            }
            3 -> {

                holder.setText(R.id.tv_timer_name, "5分钟前提醒:")

                // The offset is 5 × 60 = 300 seconds back, so a base of 10:03 shows as 9:58.
                val date =
                    DateUtils.parseAndAddSeconds(
                        "${year}-${month}-${day}  ${hour}:${minute}",
                        -60 * 5
                    )

                calendar.time = date

                // Calendar.MONTH counts from 0, hence the +1 before display.
                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }
            4 -> {

                holder.setText(R.id.tv_timer_name, "10分钟前提醒:")

                // 10 × 60 = 600 seconds back.
                val date =
                    DateUtils.parseAndAddSeconds("${year}-${month}-${day} ${hour}:${minute}", -60 * 10)

                calendar.time = date

                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )

            }
            5 -> {

                holder.setText(R.id.tv_timer_name, "30分钟前提醒:")

                // 30 × 60 = 1800 seconds back.
                val date =
                    DateUtils.parseAndAddSeconds("${year}-${month}-${day} ${hour}:${minute}", -60 * 30)

                calendar.time = date
                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }
            6 -> {

                holder.setText(R.id.tv_timer_name, "1小时前提醒:")

                // 3600 seconds back, so 0:20 on one day shows as 23:20 on the day before.
                val date =
                    DateUtils.parseAndAddSeconds("${year}-${month}-${day} ${hour}:${minute}", -60 * 60)

                calendar.time = date

                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }
            7 -> {

                holder.setText(R.id.tv_timer_name, "1天前提醒:")

                // 86400 seconds back: the same clock time on the previous day.
                val date =
                    DateUtils.parseAndAddSeconds("${year}-${month}-${day} ${hour}:${minute}", -60 * 60 * 24)

                calendar.time = date

                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }
            8 -> {

                holder.setText(R.id.tv_timer_name, "3天前提醒:")

                // 259200 seconds back: the same clock time three days earlier.
                val date =
                    DateUtils.parseAndAddSeconds(
                        "${year}-${month}-${day} ${hour}:${minute}",
                        -60 * 60 * 24 * 3
                    )

                calendar.time = date

                holder.setText(
                    R.id.tv_timer_time,
                    "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }

            9 -> {

                // Holds the offset in minutes. A customType other than 1, 2 or 3 leaves it 0, so
                // the shown time equals the base time and the name text is not set.
                var min = 0
                when (item.customType) {
                    1 -> {
                        min = item.data

                        holder.setText(R.id.tv_timer_name, "${item.data}分钟前提醒")
                    }
                    2 -> {
                        // Converts hours to minutes: data 2 gives 120 minutes, which becomes -7200
                        // seconds below.
                        min = item.data * 60

                        holder.setText(R.id.tv_timer_name, "${item.data}小时前提醒")
                    }
                    3 -> {
                        // Converts days to minutes: data 1 gives 1440 minutes, or -86400 seconds.
                        min = item.data * 60 * 24

                        holder.setText(R.id.tv_timer_name, "${item.data}天前提醒")

                    }
                }

                val date =
                    DateUtils.parseAndAddSeconds("${year}-${month}-${day} ${hour}:${minute}", -60 * min)

                calendar.time = date

                holder.setText(
                    R.id.tv_timer_time, "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DATE]}  ${calendar[Calendar.HOUR_OF_DAY]}:${timeFormat.format(
                        calendar[Calendar.MINUTE]
                    )}"
                )
            }
        }

    }


    /**
     * Stores the base time that every row uses. It does not rebind rows already shown, so call it
     * before setList or refresh the list afterwards.
     */
    fun setBaseTime(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        this.year = year
        this.month = month
        this.day = day
        this.hour = hour
        this.minute = minute
    }
}
