/*
 * Shows one schedule read-only and lets the user edit it, delete it or mark it done. The schedule
 * object lives in a companion field that start() fills and initViews() may replace from
 * ScheduleStore by the Intent's id, and every other method reads that same field. initViews()
 * passes the begin and end values to updateSchedule(), which copies them into instance fields and
 * then builds the time, reminder, repeat and category lines from those fields. The click handlers
 * set up in initData() either change schedule.isDone or remove the schedule, and each change is
 * written back through ScheduleStore.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.schedule.DateUtils
import app.schedule.core.data.LunarUtils
import app.schedule.ScheduleBean
import app.schedule.ScheduleDeleteDialog
import app.schedule.ScheduleRepeatDialog
import app.schedule.ScheduleStore
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

/**
 * Instance fields hold copies of the schedule's date parts so the formatting methods can read them
 * without passing them along; only updateSchedule() assigns them.
 */
class ScheduleDetailActivity : BaseActivity() {
    /**
     * Begin parts, read by showRepeatText() and showRemindText() instead of the schedule itself,
     * so they must be set before either of those runs.
     */
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var minute = 0
    /**
     * End parts; the end line is shown only when endYear, endMonth and endDay are all above zero.
     */
    var endYear = 0
    var endMonth = 0
    var endDay = 0
    var endHour = 0
    var endMinute = 0
    /**
     * Copied from schedule.repeatSetting in updateSchedule(); showRepeatText() maps 0 to the
     * non-repeating label.
     */
    var repeatType = 0
    /**
     * Both dialog fields are replaced with a new dialog on every call of showDeleteDialog() or
     * showSwitchDialog().
     */
    var deleteDialog: ScheduleDeleteDialog? = null
    var tipSwitchDialog: ScheduleRepeatDialog? = null
    /**
     * True when repeatSetting is above 0; it decides whether a done toggle goes through a dialog,
     * and it is passed to the delete dialog.
     */
    var isRepeating = false
    /**
     * Starts as an empty list, but updateSchedule() replaces it with schedule.remindList; only
     * element 0 is ever displayed.
     */
    var reminders: MutableList<TimerConfig>? = ArrayList()

    /**
     * Reads the schedule stored under the Intent's id, or else the static one start() set.
     */
    override fun initViews() {
        // When no schedule has this id, the object set by start() stays in place; 0 is used when
        // the extra is missing. The assignment writes the companion field, which every instance
        // shares.
        ScheduleStore.getScheduleById(intent.getIntExtra("schedule_id", 0))?.let { schedule = it }
        val tvName = findViewById<TextView>(R.id.schedule_details_name)
        tvName.text = schedule.content
        // Any repeatSetting above 0 counts as repeating, which matches showRepeatText(), where 0
        // alone means no repeat.
        isRepeating = schedule.repeatSetting > 0
        updateSchedule(
            schedule.beginYear,
            schedule.beginMonth,
            schedule.beginDay,
            schedule.beginHour,
            schedule.beginMinute,
            schedule.endYear,
            schedule.endMonth,
            schedule.endDay,
            schedule.endHour,
            schedule.endMinute
        )
        val tvTipSwitch = findViewById<ImageView>(R.id.schedule_details_tip_switch)
        // The selected state of this icon mirrors schedule.isDone, and every toggle handler below
        // keeps the two in step.
        tvTipSwitch.isSelected = schedule.isDone
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both keys are set to true each time this screen initialises, whatever values they held
        // before.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirstSchedu", true)
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.schedule_details_rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        // Screen title, "schedule details".
        findViewById<TextView>(R.id.schedule_details_tv_title).setText("日程详情") //设置标题

        // Right-hand action label, "edit", padded with a space on each side.
        findViewById<TextView>(R.id.schedule_details_tv_right_title).setText(" 编辑 ")
        findViewById<TextView>(R.id.schedule_details_tv_right_title)
            .setTextColor(resources.getColor(R.color.black, null))

        // The back icon only finishes the screen, through onBackClick().
        findViewById<ImageView>(R.id.schedule_details_iv_back).setOnClickListener(View.OnClickListener {
            onBackClick(
                it
            )
        })
        // Hands the current schedule to AddScheduleActivity with 0 as the second argument, then
        // finishes. That way this screen, whose text was built before the edit, is not returned
        // to.
        ViewClicks.onClickDebounced(
            findViewById<TextView>(R.id.schedule_details_tv_right_title),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    invokeCallbackSafe(this@ScheduleDetailActivity) {
                        AddScheduleActivity.start(
                            this@ScheduleDetailActivity,
                            0,
                            schedule
                        )
                        finish()
                    }
                }
            })
        // Deletion always goes through showDeleteDialog(); nothing is removed on the tap itself.
        ViewClicks.onClickDebounced(
            findViewById<TextView>(R.id.schedule_details_delete),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    invokeCallbackSafe(this@ScheduleDetailActivity) {
                        showDeleteDialog()
                    }
                }
            })
        ViewClicks.onClickDebounced(
            findViewById<ImageView>(R.id.schedule_details_tip_switch),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    // For a repeating schedule the dialog decides the new state from the icon's
                    // current selection; otherwise the flag flips at once.
                    if (isRepeating) {
                        showSwitchDialog(
                            findViewById<ImageView>(R.id.schedule_details_tip_switch)
                                .isSelected
                        )
                    } else {
                        findViewById<ImageView>(R.id.schedule_details_tip_switch).setSelected(
                            !schedule.isDone
                        )
                        // The view is set from the old value negated, then the flag is negated, so
                        // both end on the same new value before updateSchedule() stores it.
                        schedule.isDone = !schedule.isDone
                        ScheduleStore.updateSchedule(schedule)
                    }
                }
            })
        // The text label repeats the icon's handler line for line, so tapping either one does the
        // same thing. A change to one handler has to be copied to the other.
        ViewClicks.onClickDebounced(
            findViewById<TextView>(R.id.schedule_details_switch_tip),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    if (isRepeating) {
                        showSwitchDialog(
                            findViewById<ImageView>(R.id.schedule_details_tip_switch)
                                .isSelected
                        )
                    } else {
                        findViewById<ImageView>(R.id.schedule_details_tip_switch).setSelected(
                            !schedule.isDone
                        )
                        schedule.isDone = !schedule.isDone
                        ScheduleStore.updateSchedule(schedule)
                    }
                }
            })

        // Passes the frame with this activity to prepareViewGroup.
        prepareViewGroup(this, findViewById<View>(R.id.schedule_details_ad_frame) as FrameLayout)

    }

    /**
     * Stores the ten begin and end values in fields, then rebuilds every text line. The reminders
     * and repeatType come from the schedule field, not from parameters, so schedule must already
     * be set. Month, day and hour are not padded, while minutes are: hour 9 and minute 5 show as
     * "9:05".
     */
    @SuppressLint("SetTextI18n")
    fun updateSchedule(
        year: Int,
        month: Int,
        day: Int,
        hour: Int,
        minute: Int,
        endYear: Int,
        endMonth: Int,
        endDay: Int,
        endHour: Int,
        endMinute: Int
    ) {
        this.year = year
        this.month = month
        this.day = day
        this.hour = hour
        this.minute = minute
        this.endYear = endYear
        this.endMonth = endMonth
        this.endDay = endDay
        this.endHour = endHour
        this.endMinute = endMinute
        // Refreshed from the schedule here, because showRemindText() and showRepeatText() read
        // these fields.
        reminders = schedule.remindList
        repeatType = schedule.repeatSetting
        // Begin line: the date parts joined by "-", then the weekday name, two spaces, the time
        // and "开始" (start).
        val beginText =
            year.toString() + "-" + month + "-" + day + " " + DateUtils.getWeekdayName(
                year,
                month,
                day
            ) + "  " + hour + ":" + twoDigitFormat.format(minute.toLong()) + "开始"
        // The end line is shown when the end date is set; an end on the hour (for example 18:00)
        // is shown too.
        if (endYear > 0 && endMonth > 0 && endDay > 0) {
            val endText =
                endYear.toString() + "-" + endMonth + "-" + endDay + " " + DateUtils.getWeekdayName(
                    endYear,
                    endMonth,
                    endDay
                ) + "  " + endHour + ":" + twoDigitFormat.format(endMinute.toLong()) + "结束"
            // Begin and end go into one TextView, each on its own line.
            val timeText = beginText + "\n" + endText
            (findViewById<View>(R.id.schedule_details_time) as TextView).text =
                timeText
        } else {
            (findViewById<View>(R.id.schedule_details_time) as TextView).text =
                beginText
        }
        // Runs after the fields above are assigned, since both methods read the fields rather than
        // this method's parameters.
        showRemindText()
        showRepeatText(repeatType)
        // TextUtils.isEmpty treats null and "" alike, so the category line is hidden in both
        // cases.
        if (TextUtils.isEmpty(schedule.categoryString)) {
            (findViewById<View>(R.id.schedule_details_category_tip) as TextView).visibility =
                View.GONE
        } else {
            (findViewById<View>(R.id.schedule_details_category_tip) as TextView).visibility =
                View.VISIBLE
            (findViewById<View>(R.id.schedule_details_category_tip) as TextView).text =
                schedule.categoryString
        }
    }

    /**
     * Builds the repeat label from the stored begin date. A value outside 0 to 6 matches no branch
     * and leaves the previous text as it was.
     */
    fun showRepeatText(repeatType: Int) {
        when (repeatType) {
            0 -> (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                "不重复"
            1 -> (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                "每天"
            // Weekly uses the weekday of the begin date, monthly the begin day, and yearly the
            // begin month and day.
            2 -> (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                "每" + DateUtils.getWeekdayName(year, month, day)
            3 -> (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                "每月" + day + "日"
            4 -> (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                "每年" + month + "月" + day + "日"
            5 -> {
                // For the monthly lunar label, element 1 of the solarToLunar result is placed
                // before "号".
                val days = LunarUtils.solarToLunar(year, month, day)
                (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                    "农历每月" + days[1] + "号"
            }
            6 -> {
                // For the yearly lunar label, elements 0 and 1 are joined with no separator
                // between them.
                val days = LunarUtils.solarToLunar(year, month, day)
                (findViewById<View>(R.id.schedule_details_repeat_tip) as TextView).text =
                    "农历每年" + days[0] + days[1] + "号"
            }
        }
    }

    /**
     * Creates a new dialog on each call and tells it whether the schedule repeats. Only a
     * confirmed delete touches the store.
     */
    fun showDeleteDialog() {
        deleteDialog = ScheduleDeleteDialog(this, isRepeating)
        deleteDialog?.listener = (object : ScheduleDeleteDialog.DeleteListener {
            override fun onDeleteConfirmed() {
                // finish() runs only after the removal call has returned.
                ScheduleStore.removeSchedule(schedule)
                finish()
            }
        })
        deleteDialog?.show()
    }

    /**
     * Shows only the first reminder. An empty list and type 1 both show "不提醒" (no reminder). Type
     * 2 shows the start time itself, types 3 to 8 subtract a fixed number of seconds, and type 9
     * subtracts an amount the user chose.
     */
    @SuppressLint("SetTextI18n")
    fun showRemindText() {
        // The !! means reminders must be non-null here; updateSchedule() sets it from
        // schedule.remindList before calling this method.
        if (reminders!!.size <= 0) {
            (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                "提醒"
            (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                "不提醒"
        } else {
            if (reminders!!.size >= 1) {
                // Minutes before the start, filled only by the custom branch (type 9).
                var time = 0
                when (reminders!![0].type) {
                    1 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "提醒"
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            "不提醒"
                    }
                    2 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "正点提醒"
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            year
                                .toString() + "-" + month + "-" + day + "  " + hour + ":" + twoDigitFormat.format(
                                minute.toLong()
                            )
                    }
                    3 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "5分钟前提醒"
                        // -300 seconds is 5 minutes. The other branches use 600 for 10 minutes,
                        // 1800 for 30 minutes, 3600 for 1 hour, 86400 for 1 day and 259200 for 3
                        // days (3 × 86400).
                        val dateBefore5: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -300
                        )
                        // The shared calendar splits the result into fields. Calendar.MONTH is
                        // zero-based, hence the +1 when it is printed.
                        calendar.time = dateBefore5
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    4 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "10分钟前提醒"
                        val dateBefore10: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -600
                        )
                        calendar.time = dateBefore10
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    5 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "30分钟前提醒"
                        val dateBefore30: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -1800
                        )
                        calendar.time = dateBefore30
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    6 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "1小时前提醒"
                        val dateBefore1H: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -3600
                        )
                        calendar.time = dateBefore1H
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    7 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "1天前提醒"
                        val dateBefore1D: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -86400
                        )
                        calendar.time = dateBefore1D
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    8 -> {
                        (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                            "3天前提醒"
                        val dateBefore3D: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -259200
                        )
                        calendar.time = dateBefore3D
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                    9 -> {
                        // Custom offset: minutes, hours or days before the start, converted to minutes
                        when (reminders!![0].customType) {
                            1 -> {
                                (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                                    reminders!![0].data
                                        .toString() + "分钟前提醒"
                                // Minutes are used as they are.
                                time = reminders!![0].data
                            }
                            2 -> {
                                (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                                    reminders!![0].data
                                        .toString() + "小时前提醒"
                                // Hours to minutes: data 3 gives 180.
                                time = reminders!![0].data * 60
                            }
                            3 -> {
                                (findViewById<View>(R.id.schedule_details_remind_tip) as TextView).text =
                                    reminders!![0].data
                                        .toString() + "天前提醒"
                                // Days to minutes: data 2 gives 2 × 60 × 24 = 2880.
                                time = reminders!![0].data * 60 * 24
                            }
                        }
                        // Minutes are turned into negative seconds, so 2880 becomes -172800. A
                        // customType outside 1 to 3 leaves time at 0, so the shown reminder time
                        // equals the start time and the tip label keeps its old text.
                        val date: Date = DateUtils.parseAndAddSeconds(
                            year
                                .toString() + "-" + month + "-" + day + " " + hour + ":" + minute,
                            -(time * 60)
                        )
                        calendar.time = date
                        (findViewById<View>(R.id.schedule_details_remind_time) as TextView).text =
                            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1) + "-" + calendar[Calendar.DAY_OF_MONTH] + "  " + calendar[Calendar.HOUR_OF_DAY] + ":" + twoDigitFormat.format(
                                calendar[Calendar.MINUTE].toLong()
                            )
                    }
                }
            }
        }
    }

    /**
     * Pads to at least two digits: 5 becomes "05", and 45 stays "45". Every minute value on this
     * screen goes through it.
     */
    var twoDigitFormat = DecimalFormat("00")
    /**
     * One Calendar is reused for every reminder result; its time is replaced before each read.
     */
    var calendar = Calendar.getInstance()
    /**
     * Receives the icon's current selected state. onConfirm stores the inverse of isSwitch, and
     * cancel stores the value the dialog passes back. Both update the icon and persist through
     * ScheduleStore.
     */
    fun showSwitchDialog(isDone: Boolean) {
        tipSwitchDialog = ScheduleRepeatDialog(this, isDone)
        tipSwitchDialog?.setListener(object : ScheduleRepeatDialog.ScheduleRepeatListener {
            override fun onConfirm(isSwitch: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).setSelected(!isSwitch)
                schedule.isDone = !isSwitch
                ScheduleStore.updateSchedule(schedule)
            }

            override fun cancel(isDone: Boolean) {
                findViewById<ImageView>(R.id.schedule_details_tip_switch).setSelected(isDone)
                schedule.isDone = isDone
                ScheduleStore.updateSchedule(schedule)
            }
        })
        tipSwitchDialog?.show()
    }

    /**
     * Layout that must contain every view id looked up in this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_schedule_details
    }

    /**
     * Closes this screen; nothing is saved here.
     */
    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * The schedule is held in a static field and its id in the Intent, so a screen recreated after
     * the process was killed reads it back from ScheduleStore; without either, the first read of
     * schedule throws UninitializedPropertyAccessException.
     */
    companion object {
        // Handed over by start() before the activity is launched
        private lateinit var schedule: ScheduleBean

        fun start(activity: Context, schedule: ScheduleBean) {
            // Overwrites the single shared field, so any detail screen that is already open reads
            // this schedule from then on.
            ScheduleDetailActivity.schedule = schedule
            // The id lets initViews() reload the schedule from ScheduleStore instead of relying
            // only on the static field.
            activity.startActivity(Intent(activity, ScheduleDetailActivity::class.java).putExtra("schedule_id", schedule.id))
        }
    }
}
