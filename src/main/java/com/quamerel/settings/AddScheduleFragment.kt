/*
 * Edits one schedule entry on a form by keeping the begin and end date-time, reminder list, repeat
 * code, category and remark in fields, showing them in text views, and copying them into the
 * ScheduleBean when it is saved. setSchedule must run before initData, which either fills defaults
 * for a new entry (id 0) or loads the stored bean through setDateTimes. Picker dialogs change the
 * begin or end time. The reminder, repeat, category and remark rows start activities whose results
 * return through onActivityResult under request codes 10001 to 10004 and refresh the matching row.
 * saveSchedule checks the content, derives the weekday mask and the minute of day, stores the
 * bean, posts an EventBus string and finishes the activity.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.schedule.AlarmScheduler
import app.schedule.DateTimePickerDialog
import app.schedule.DateUtils
import app.schedule.core.data.LunarUtils
import app.schedule.ScheduleBean
import app.schedule.ScheduleStore
import app.common.util.ToastUtils
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseFragment
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date

/**
 * Months in the begin and end fields are 1-based, because initData adds 1 to Calendar.MONTH and
 * updateRemindView does the same when it reads the calendar back.
 */
class AddScheduleFragment : BaseFragment() {
    /**
     * Stays 0 until initData sets it. A new entry gets 1 when the store is empty and otherwise the
     * last saved id plus 1, while an edited entry keeps its own id.
     */
    private var scheduleId = 0
    /**
     * One bit per weekday, from Monday = 1 up to Sunday = 64, with 127 meaning every day.
     * saveSchedule replaces any value of 0 or below with -1 or -2 before it stores the mask as
     * dayIndex.
     */
    private var weekMask = 0
    /**
     * Begin date and time. updateRemindView turns these into reminder times and showRepeatText
     * uses them to find the weekday and lunar date, so both must run again whenever they change.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0
    /**
     * End date and time. All zeros means no end, and setDateTimes only shows an end when year,
     * month and day are all above 0.
     */
    private var endYear = 0
    private var endMonth = 0
    private var endDay = 0
    private var endHour = 0
    private var endMinute = 0
    /**
     * Created in initViews. Until then the safe calls in updateRemindView do nothing.
     */
    private var remindAdapter: ReminderAdapter? = null
    /**
     * Replaced as a whole by setDateTimes (from the bean) and by the 10001 result, and
     * dereferenced with !!, so it must not be null when updateRemindView or initData runs.
     */
    private var reminders: MutableList<TimerConfig>? = ArrayList()
    /**
     * Repeat code 0 to 6, with the meaning of each code given by the branches of showRepeatText.
     * It is stored unchanged as repeatSetting.
     */
    private var repeatType = 0
    /**
     * -1 until a category comes from the bean or from the 10003 result.
     */
    private var categoryId = -1
    private var categoryName: String = ""
    private var remark: String = ""
    /**
     * Pads minutes to two digits, so minute 5 is shown as "05" and 9:05 does not read as 9:5.
     */
    private var twoDigitFormat = DecimalFormat("00")
    /**
     * Calendar.getInstance() runs when the fragment object is built, so the defaults in initData
     * are that moment. updateRemindView later overwrites this calendar's time to break a reminder
     * Date into fields.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Holds only the most recently opened picker. Each click on a time row builds a new one.
     */
    private var timeDialog: DateTimePickerDialog? = null
    /**
     * Has no default. Reading it before setSchedule throws UninitializedPropertyAccessException.
     */
    private lateinit var schedule: ScheduleBean

    /**
     * Copies the given begin and end into the fields and writes their text. It then loads
     * reminders, repeat code, category and remark from the bean, so setSchedule must come first.
     */
    @SuppressLint("SetTextI18n")
    fun setDateTimes(
        beginYear: Int, beginMonth: Int, beginDay: Int, beginHour: Int, beginMinute: Int,
        endYear: Int, endMonth: Int, endDay: Int, endHour: Int, endMinute: Int
    ) {
        // The fields are assigned before any text is written, because the begin text reads month
        // and day from the fields rather than from the parameters.
        year = beginYear
        month = beginMonth
        day = beginDay
        hour = beginHour
        minute = beginMinute
        this.endYear = endYear
        this.endMonth = endMonth
        this.endDay = endDay
        this.endHour = endHour
        this.endMinute = endMinute
        (requireView().findViewById<View>(R.id.add_schedule_begin_time_date) as TextView).text =
            "$beginYear-$month-$day  $beginHour:" + twoDigitFormat.format(
                beginMinute.toLong()
            )
        // When no end is set, the end view keeps whatever text it already has.
        if (this.endYear > 0 && this.endMonth > 0 && this.endDay > 0) {
            (requireView().findViewById<View>(R.id.add_schedule_end_time_date) as TextView).text =
                "$endYear-$endMonth-$endDay  $endHour:" + twoDigitFormat.format(
                    endMinute.toLong()
                )
        }
        // From here on the values come from the bean and not from the parameters, so the bean's
        // fields override anything chosen earlier in the form.
        reminders = schedule.remindList
        repeatType = schedule.repeatSetting
        categoryId = schedule.categoryId
        categoryName = schedule.categoryString
        remark = schedule.remarksString
        // A bean with an empty category string shows the fixed uncategorised label instead of a
        // blank row.
        if (TextUtils.isEmpty(categoryName)) {
            (requireView().findViewById<View>(R.id.add_schedule_type) as TextView).text = "未分类"
        } else {
            (requireView().findViewById<View>(R.id.add_schedule_type) as TextView).text =
                categoryName
        }
        (requireView().findViewById<View>(R.id.add_schedule_remarks) as TextView).text = remark
        // These two calls must follow the field assignments above, because both compute their text
        // from year, month, day, hour and minute.
        updateRemindView()
        showRepeatText(repeatType)
    }

    /**
     * Writes the repeat label for the given code and sets weekMask. It does not store the code
     * itself; callers keep repeatType in step.
     */
    @SuppressLint("SetTextI18n")
    fun showRepeatText(repeatType: Int) {
        // Only daily and weekly set weekday bits; the other codes keep none from an earlier choice.
        weekMask = 0
        // Code 0 means no repeat and leaves mask 0. Code 1 sets all seven weekday bits, 1 + 2 + 4
        // + 8 + 16 + 32 + 64 = 127.
        when (repeatType) {
            0 -> {
                weekMask = 0
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "不重复"
            }

            1 -> {
                weekMask = 127
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "每天"
            }

            // For weekly repeat, only the bit for the begin date's weekday is set. A Wednesday
            // begin date gives mask 4, and a weekday name that is null or unrecognised gives 0.
            2 -> {
                val weekNameStr: String? =
                    DateUtils.getWeekdayName(year, month, day)
                if (weekNameStr != null) {
                    if (weekNameStr == "周一") {
                        weekMask = 1
                    } else if (weekNameStr == "周二") {
                        weekMask = 2
                    } else if (weekNameStr == "周三") {
                        weekMask = 4
                    } else if (weekNameStr == "周四") {
                        weekMask = 8
                    } else if (weekNameStr == "周五") {
                        weekMask = 16
                    } else if (weekNameStr == "周六") {
                        weekMask = 32
                    } else if (weekNameStr == "周日") {
                        weekMask = 64
                    } else {
                        weekMask = 0
                    }
                } else {
                    weekMask = 0
                }
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "每$weekNameStr"
            }

            // Monthly and yearly (codes 3 and 4) set no weekday bits, so weekMask stays 0 and
            // saveSchedule replaces it with -1 or -2.
            3 -> {
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "每月" + this.day + "日"
            }

            4 -> {
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "每年" + this.month + "月" + this.day + "日"
            }

            5 -> {
                // Index 1 of the result is used as the lunar day, and index 0 is placed in front of
                // it for the yearly text.
                val lunarStr: Array<String> = LunarUtils.solarToLunar(year, month, day)
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "农历每月" + lunarStr[1] + "号"
            }

            // Same conversion as code 5, but both parts of the lunar result are joined in front of
            // the fixed suffix.
            6 -> {
                val lunarStr: Array<String> = LunarUtils.solarToLunar(year, month, day)
                (requireView().findViewById<View>(R.id.add_schedule_repeat) as TextView).text =
                    "农历每年" + lunarStr[0] + lunarStr[1] + "号"
            }

            else -> {}
        }
    }

    /**
     * Must be called before the fragment's initData, and before any call to setDateTimes, because
     * both read the lateinit bean.
     */
    fun setSchedule(schedule: ScheduleBean) {
        this.schedule = schedule
    }

    /**
     * Chooses among three layouts by reminder count. An empty list shows the no-reminder text. A
     * single reminder shows its title and the time it fires, which is the begin time minus its
     * offset. Two or more show the count and hand the list to the adapter.
     */
    @SuppressLint("SetTextI18n")
    fun updateRemindView() {
        // No reminders: the list is hidden, the row turns grey, and the title and value show the
        // plain reminder and no-reminder labels.
        if (reminders!!.size <= 0) {
            (requireView().findViewById<View>(R.id.rcv_add_schedule) as RecyclerView).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1)
                .setBackgroundColor(requireActivity().resources.getColor(R.color.lightergray, null))
            (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                "提醒"
            (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                "不提醒"
            return
        }
        // A single reminder hides the list and greys the row before its type is checked, so every
        // single-reminder branch below starts from that state.
        if (reminders!!.size == 1) {
            (requireView().findViewById<View>(R.id.rcv_add_schedule) as RecyclerView).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.add_schedule_remind_view1)
                .setBackgroundColor(requireActivity().resources.getColor(R.color.lightergray, null))
            // Type 1 looks the same as an empty list. Type 2 fires at the begin time itself, so
            // the begin fields are shown directly and no date arithmetic is done.
            val type: Int = reminders!![0].type
            if (type == 1) {
                (requireView().findViewById<View>(R.id.rcv_add_schedule) as RecyclerView).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.add_schedule_remind_view1)
                    .setBackgroundColor(requireActivity().resources.getColor(R.color.lightergray, null))
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "提醒"
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "不提醒"
                return
            } else if (type == 2) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "正点提醒"
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    year.toString() + "-" + month + "-" + day + "  " + hour + ":" + twoDigitFormat.format(
                        minute.toLong()
                    )
                return
            } else if (type == 3) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "5分钟前提醒"
                // The begin time is rebuilt as text, shifted by -300 seconds, and the resulting
                // Date is read back through the shared calendar. Calendar.MONTH is zero-based, so
                // 1 is added. For a begin of 0:03, the reminder shows 23:58 on the previous day,
                // because the date fields carry the change.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -5 * 60
                )
                // The !! throws NullPointerException if parseAndAddSeconds returns null for this
                // text.
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 4) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "10分钟前提醒"
                // Ten minutes is -600 seconds. The steps after this call match the 5-minute
                // branch.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -10 * 60
                )
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 5) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "30分钟前提醒"
                // Thirty minutes is -1800 seconds.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -30 * 60
                )
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 6) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "1小时前提醒"
                // One hour is -3600 seconds.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -60 * 60
                )
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 7) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "1天前提醒"
                // One day is -86400 seconds, so only the date moves and the hour and minute stay
                // the same.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -24 * 60 * 60
                )
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 8) {
                (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                    "3天前提醒"
                // Three days is 3 * 24 * 60 * 60 = 259200 seconds.
                val time: Date? = DateUtils.parseAndAddSeconds(
                    "$year-$month-$day $hour:$minute",
                    -3 * 24 * 60 * 60
                )
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else if (type == 9) {
                // A custom reminder's data is a count, and customType chooses the unit: 1 for
                // minutes, 2 for hours, 3 for days. Each is converted to minutes, so customType 2
                // with data 3 gives 180 minutes and a shift of -10800 seconds.
                val customType: Int = reminders!!.get(0).customType
                // This local shadows the minute field, which is why the begin minute is read as
                // this.minute in the time text below.
                var minute: Int
                if (customType != 1) {
                    if (customType != 2) {
                        if (customType == 3) {
                            (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                                reminders!!.get(0).data.toString() + "天前提醒"
                            minute = reminders!!.get(0).data * 60 * 24
                        } else {
                            // Any other customType gives a 0-minute shift and leaves the title
                            // text as it was.
                            minute = 0
                        }
                    } else {
                        (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                            reminders!!.get(0).data.toString() + "小时前提醒"
                        minute = reminders!!.get(0).data * 60
                    }
                } else {
                    (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                        reminders!!.get(0).data.toString() + "分钟前提醒"
                    minute = reminders!!.get(0).data
                }
                val time: Date? =
                    DateUtils.parseAndAddSeconds("$year-$month-$day $hour:${this.minute}", -(minute * 60))
                calendar.time = time!!
                (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                    "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(
                        Calendar.DAY_OF_MONTH
                    ) + "  " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigitFormat.format(
                        calendar.get(Calendar.MINUTE).toLong()
                    )
                return
            } else {
                // Unknown types return without touching the title or value, so the views keep
                // their earlier text.
                return
            }
        } else {
            (requireView().findViewById<View>(R.id.rcv_add_schedule) as RecyclerView).visibility =
                View.VISIBLE
            // With several reminders, the list is shown, the row uses the lighter colour, and the
            // value shows the count. Three reminders show "3" followed by the count unit.
            requireView().findViewById<View>(R.id.add_schedule_remind_view1)
                .setBackgroundColor(requireActivity().resources.getColor(R.color.lightest, null))
            (requireView().findViewById<View>(R.id.add_schedule_remind_title) as TextView).text =
                "提醒次数"
            (requireView().findViewById<View>(R.id.add_schedule_remind) as TextView).text =
                reminders!!.size.toString() + "次"
            // The base time goes to the adapter before the list, so the items are given the
            // current begin time together with the list.
            remindAdapter?.setBaseTime(year, month, day, hour, minute)
            remindAdapter?.setList(reminders)
        }
    }

    /**
     * Saves only when the trimmed content is not empty. Otherwise it shows a toast and returns
     * with no field changed.
     */
    fun saveSchedule() {
        val content: String =
            (requireView().findViewById<View>(R.id.add_schedule_edit) as EditText).getText().toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show("内容不能为空")
            return
        }
        // The comparison uses only the minute of the day, so the begin date has no effect on
        // whether -1 or -2 is chosen. For example, a begin of 9:30 is 570, which is checked
        // against currentMinuteOfDay.
        if (weekMask <= 0) {
            // not repeating: -1 if the start minute is later than now, otherwise -2
            weekMask = if ((hour * 60 + minute) > AlarmScheduler.currentMinuteOfDay) {
                -1
            } else {
                -2
            }
        }
        // Records the id so that the next new entry's initData uses it plus 1, unless the store is
        // empty, in which case that entry starts at 1.
        AlarmScheduler.saveScheduleId(scheduleId)
        // The date is stored as text in year, month and day form, without zero padding.
        schedule.date = "${year}年${month}月${day}日"
        schedule.id = scheduleId
        // Minute of the day, so 9:30 is stored as 570.
        schedule.sequence = hour * 60 + minute
        schedule.dayIndex = weekMask
        schedule.content = content
        schedule.beginYear = year
        schedule.beginMonth = month
        schedule.beginDay = day
        schedule.beginHour = hour
        schedule.beginMinute = minute
        schedule.endYear = endYear
        schedule.endMonth = endMonth
        schedule.endDay = endDay
        schedule.endHour = endHour
        schedule.endMinute = endMinute
        schedule.remindList = reminders
        schedule.repeatSetting = repeatType
        schedule.categoryId = categoryId
        schedule.categoryString = categoryName
        schedule.remarksString = remark
        // Store first, then post the "addSchedule" string to subscribers, then finish the
        // activity, so listeners that reload the store see the new entry.
        ScheduleStore.saveSchedule(schedule)
        EventBus.getDefault().post("addSchedule")
        requireActivity().finish()
    }

    /**
     * An id of 0 means a new entry and gets defaults. Any other id means an existing entry loaded
     * from the bean.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        if (this.schedule.id == 0) {
            // An empty store always restarts numbering at 1, whatever id was saved last.
            if (ScheduleStore.getScheduleList().size == 0) {
                scheduleId = 1
            } else {
                scheduleId = AlarmScheduler.loadScheduleId() + 1
            }
            // The defaults come from the calendar captured when the fragment was built. The month
            // gets 1 added because Calendar.MONTH starts at 0.
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH) + 1
            day = calendar.get(Calendar.DAY_OF_MONTH)
            hour = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
            (requireView().findViewById<View>(R.id.add_schedule_begin_time_date) as TextView).text =
                "$year-$month-$day  $hour:" + twoDigitFormat.format(
                    minute.toLong()
                )
            // A new entry starts with one default reminder and no end time, with repeatType and
            // weekMask still 0.
            reminders!!.add(TimerConfig(2, 0))
            updateRemindView()
        } else {
            // Editing keeps the bean's id, so saveSchedule writes that id back to the bean passed
            // to ScheduleStore.saveSchedule.
            scheduleId = this.schedule.id
            (requireView().findViewById<View>(R.id.add_schedule_edit) as EditText).setText(
                this.schedule.content
            )
            setDateTimes(
                this.schedule.beginYear,
                this.schedule.beginMonth,
                this.schedule.beginDay,
                this.schedule.beginHour,
                this.schedule.beginMinute,
                this.schedule.endYear,
                this.schedule.endMonth,
                this.schedule.endDay,
                this.schedule.endHour,
                this.schedule.endMinute
            )
        }
    }

    /**
     * Wires up the text field, the touch handling, every row's click and the reminder list. It
     * registers with EventBus, which throws if this object is already registered, so it must not
     * run again before onDestroy unregisters it.
     */
    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun initViews() {
        val mActivity = requireActivity()
        var frameLayout = requireView().findViewById<FrameLayout>(R.id.fy_add_rc)
        prepareViewGroup(mActivity, frameLayout)
        EventBus.getDefault().register(this)

        val editText = requireView().findViewById<EditText>(R.id.add_schedule_edit)
        // Removes every space as it is typed. Setting the text fires this watcher again, but the
        // new text has no space, so the second pass changes nothing. Typing "a b" leaves "ab".
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                var charSeq = charSequence.toString()
                if (charSeq.contains(" ")) {
                    val arr = charSeq.split(" ").toTypedArray()
                    val stringBuffer = StringBuffer()
                    for (str in arr) {
                        stringBuffer.append(str)
                    }
                    charSeq = stringBuffer.toString()
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setText(charSeq)
                    requireView().findViewById<EditText>(R.id.add_schedule_edit)?.setSelection(start)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        // onEditTouch always returns false, so the EditText still receives and handles each touch
        // itself.
        requireView().findViewById<EditText>(R.id.add_schedule_edit)
            ?.setOnTouchListener { view, motionEvent -> onEditTouch(view, motionEvent) }

        // The begin-time picker is given both the begin and the end values. On confirm it replaces
        // the begin fields, optionally clears the end, and then recomputes the reminder and repeat
        // text, because both depend on the begin time.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_begin_time_date),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {

                        timeDialog = DateTimePickerDialog(
                            requireContext(),
                            1, // picking the begin time
                            year,
                            month,
                            day,
                            hour,
                            minute,
                            endYear,
                            endMonth,
                            endDay,
                            endHour,
                            endMinute
                        )
                        timeDialog?.setListener(object : DateTimePickerDialog.ResultListener {
                            override fun onConfirm(
                                hasEnd: Boolean,
                                newYear: Int,
                                newMonth: Int,
                                newDay: Int,
                                newHour: Int,
                                newMinute: Int,
                                shouldClearEnd: Boolean
                            ) {
                                year = newYear
                                month = newMonth
                                day = newDay
                                hour = newHour
                                minute = newMinute
                                (requireView().findViewById<View>(R.id.add_schedule_begin_time_date) as TextView).text =
                                    "$year-$month-$day  $hour:${
                                        twoDigitFormat.format(minute.toLong())
                                    }"
                                // When the dialog asks for it, the end is reset to all zeros,
                                // which setDateTimes and saveSchedule treat as no end, and its
                                // text is emptied.
                                if (shouldClearEnd) {
                                    endYear = 0
                                    endMonth = 0
                                    endDay = 0
                                    endHour = 0
                                    endMinute = 0
                                    (requireView().findViewById<View>(R.id.add_schedule_end_time_date) as TextView).text =
                                        ""
                                }
                                // Runs after the begin fields change, so reminder times and the
                                // weekly weekday bit follow the new date.
                                updateRemindView()
                                showRepeatText(repeatType)
                            }
                        })
                        timeDialog?.show()
                    }
                }
            })

        // The end-time picker changes only the end fields. hasEnd false resets them to zero and
        // empties the text, while the begin time, reminders and repeat are left unchanged.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_end_time_date),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {

                        timeDialog = DateTimePickerDialog(
                            requireContext(),
                            2, // picking the end time
                            year,
                            month,
                            day,
                            hour,
                            minute,
                            endYear,
                            endMonth,
                            endDay,
                            endHour,
                            endMinute
                        )
                        timeDialog?.setListener(object : DateTimePickerDialog.ResultListener {
                            override fun onConfirm(
                                hasEnd: Boolean,
                                newYear: Int,
                                newMonth: Int,
                                newDay: Int,
                                newHour: Int,
                                newMinute: Int,
                                shouldClearEnd: Boolean
                            ) {
                                if (hasEnd) {
                                    endYear = newYear
                                    endMonth = newMonth
                                    endDay = newDay
                                    endHour = newHour
                                    endMinute = newMinute
                                    (requireView().findViewById<View>(R.id.add_schedule_end_time_date) as TextView).text =
                                        "$endYear-$endMonth-$endDay  $endHour:${
                                            twoDigitFormat.format(endMinute.toLong())
                                        }"
                                } else {
                                    endYear = 0
                                    endMonth = 0
                                    endDay = 0
                                    endHour = 0
                                    endMinute = 0
                                    (requireView().findViewById<View>(R.id.add_schedule_end_time_date) as TextView).text =
                                        ""
                                }
                            }
                        })
                        timeDialog?.show()
                    }
                }
            })

        // Passes the current reminder list under request code 10001. The edited list comes back in
        // onActivityResult.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_remind),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {
                        ReminderSettingActivity.start(requireActivity(), 10001, reminders)
                    }
                }
            })

        // Passes the current repeat code and begin date under 10002, and the new code comes back
        // as repeatSettingState.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_repeat),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {
                        RepeatSettingActivity.start(
                            requireActivity(),
                            10002,
                            repeatType,
                            year,
                            month,
                            day
                        )
                    }
                }
            })

        // Passes the current category under 10003, and the id and name come back in
        // onActivityResult.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_type),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {
                        CategoryActivity.start(
                            requireActivity(),
                            10003,
                            categoryId,
                            categoryName
                        )
                    }
                }
            })

        // Passes the current remark under 10004, and it is replaced by remarkString on return.
        ViewClicks.onClickDebounced(
            requireView().findViewById<TextView>(R.id.add_schedule_remarks),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    requireActivity().invokeCallbackSafe {
                        RemarksActivity.start(requireActivity(), 10004, remark)
                    }
                }
            })

        // The adapter is attached here, so updateRemindView can only fill the list after initViews
        // has run.
        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        remindAdapter = ReminderAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_add_schedule).adapter = remindAdapter

        frameLayout = requireView().findViewById<FrameLayout>(R.id.add_schedule_add_frame)
        prepareViewGroup(requireActivity(), frameLayout)
    }

    /**
     * While a finger is on the field, the parent is asked not to take the gesture. During a move
     * the field stops being focusable, and on release focus is allowed again and the parent may
     * intercept again. Masking with ACTION_MASK drops the pointer-index bits from the action.
     */
    private fun onEditTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        view?.parent?.requestDisallowInterceptTouchEvent(true)
        when (motionEvent?.action?.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {
                requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusable = false
            }

            MotionEvent.ACTION_CANCEL -> {}
            MotionEvent.ACTION_UP -> {
                requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusable = true
                requireView().findViewById<EditText>(R.id.add_schedule_edit)?.isFocusableInTouchMode =
                    true
                view?.parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event unconsumed, so the EditText's own touch handling still
        // runs.
        return false
    }

    /**
     * Ignores every result that is not RESULT_OK, then sends each request code to the state it
     * edits and refreshes that row.
     */
    override fun onActivityResult(mRequestCode: Int, mResultCode: Int, data: Intent?) {
        super.onActivityResult(mRequestCode, mResultCode, data)
        if (mResultCode != Activity.RESULT_OK) return
        when (mRequestCode) {
            10001 -> {
                // With null data, the cast to a non-null list throws, so this branch relies on the
                // activity always returning the extra.
                reminders = data?.getSerializableExtra("remindSettingList") as ArrayList<TimerConfig>
                updateRemindView()
            }

            10002 -> {
                // A missing extra gives 0, which is the no-repeat code. showRepeatText also
                // recomputes weekMask for the new code.
                repeatType = data!!.getIntExtra("repeatSettingState", 0)
                showRepeatText(repeatType)
            }

            10003 -> {
                // A missing id gives 0, and a missing name makes the !! throw.
                categoryId = data!!.getIntExtra("categoryId", 0)
                categoryName = data.getStringExtra("categoryString")!!
                (requireView().findViewById<View>(R.id.add_schedule_type) as TextView).text =
                    categoryName
            }

            10004 -> {
                // The remark is required in the result, because the !! throws when the extra is
                // absent.
                remark = data!!.getStringExtra("remarkString")!!
                (requireView().findViewById<View>(R.id.add_schedule_remarks) as TextView).text =
                    remark
            }

            else -> {}
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_schedule
    }

    /**
     * Matches the register call in initViews, so events stop once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread. When the posted item's id matches the chosen category, the
     * label is reloaded from the store, and a category missing from the store sets null text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(category: TimerItem) {
        if (category.id == categoryId) {
            (requireView().findViewById<View>(R.id.add_schedule_type) as TextView).text =
                ScheduleStore.getCategoryById(category.id)?.data
        }
    }
}
