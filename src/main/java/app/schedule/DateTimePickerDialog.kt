/*
 * Shows a bottom-anchored, non-cancellable picker for a start or end date and time and reports the
 * choice through ResultListener. The constructor carries both the stored start and end fields, and
 * isStart picks which set seeds the pickers, sets the title and decides whether the checkbox
 * shows. Year and month changes recompute the day range, and every date change refreshes a weekday
 * label via DateUtils. On confirm, the selection is compared with the opposite stored endpoint as
 * a "y-m-d h:m" string; in start mode this decides the trailing flag, and in end mode it may
 * reject the choice.
 */
package app.schedule

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import app.common.util.ToastUtils
import com.shawnlin.numberpicker.NumberPicker
import com.zj.clear.speedrun.R
import java.util.Calendar

/**
 * Fields left at 0 count as unset. The context must be non-null, or the !! throws.
 */
class DateTimePickerDialog(
    context: Context?,
    private val isStart: Int, // 1: 开始 | 其他: 结束
    private val startYear: Int,
    private val startMonth: Int,
    private val startDay: Int,
    private val startHour: Int,
    private val startMinute: Int,
    private val endYear: Int,
    private val endMonth: Int,
    private val endDay: Int,
    private val endHour: Int,
    private val endMinute: Int
) : Dialog(context!!, R.style.FullDialogTheme) {

    private var titleView: TextView? = null
    private var yearPicker: NumberPicker? = null
    private var monthPicker:NumberPicker? = null
    private var dayPicker:NumberPicker? = null
    private var hourPicker:NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    private var resultView: TextView? = null
    private var checkBox: CheckBox? = null
    /**
     * Captured once when the dialog object is built, so the "now" defaults reflect construction
     * time, not the moment it is shown.
     */
    private val calendar: Calendar = Calendar.getInstance()
    private var listener: ResultListener? = null

    interface ResultListener {
        /**
         * The first argument receives the checkbox state, and the last defaults to false. Only
         * start mode ever passes true for it.
         */
        fun onConfirm(allDay: Boolean, year: Int, month: Int, day: Int, hour: Int, minute: Int, validity: Boolean = false)
    }

    fun getListener(): ResultListener? = listener

    fun setListener(listener: ResultListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.date_time_picker)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        setupViews()
    }

    private fun setupViews() {
        titleView = findViewById<TextView>(R.id.date_time_picker_title)
        checkBox = findViewById<CheckBox>(R.id.date_time_picker_checkbox)
        yearPicker = findViewById<NumberPicker>(R.id.date_time_picker_year)
        monthPicker = findViewById<NumberPicker>(R.id.date_time_picker_month)
        dayPicker = findViewById<NumberPicker>(R.id.date_time_picker_day)
        resultView = findViewById<TextView>(R.id.date_time_picker_date)
        hourPicker = findViewById<NumberPicker>(R.id.date_time_picker_hour)
        minutePicker = findViewById<NumberPicker>(R.id.date_time_picker_minute)
        findViewById<View>(R.id.date_time_picker_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.date_time_picker_confirm).setOnClickListener(ClickListener())

        if (isStart == 1) {
            titleView?.text = "设置开始时间"
            // Hidden here, so only end mode lets the user tick it.
            checkBox?.visibility = View.GONE
            // A field value of 0 means unset and is replaced by the current time; hour and minute
            // follow the year, so a stored 0:00 is kept. Calendar.MONTH is zero-based, hence the +1
            // for the month.
            yearPicker?.value = if (startYear == 0) calendar.get(Calendar.YEAR) else startYear
            monthPicker?.value = if (startMonth == 0) calendar.get(Calendar.MONTH) + 1 else startMonth
            dayPicker?.value = if (startDay == 0) calendar.get(Calendar.DAY_OF_MONTH) else startDay
            hourPicker?.value = if (startYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else startHour
            minutePicker?.value = if (startYear == 0) calendar.get(Calendar.MINUTE) else startMinute
            updateResultText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        } else {
            titleView?.text = "设置结束时间"
            checkBox?.visibility = View.VISIBLE
            yearPicker?.value = if (endYear == 0) calendar.get(Calendar.YEAR) else endYear
            monthPicker?.value = if (endMonth == 0) calendar.get(Calendar.MONTH) + 1 else endMonth
            dayPicker?.value = if (endDay == 0) calendar.get(Calendar.DAY_OF_MONTH) else endDay
            hourPicker?.value = if (endYear == 0) calendar.get(Calendar.HOUR_OF_DAY) else endHour
            minutePicker?.value = if (endYear == 0) calendar.get(Calendar.MINUTE) else endMinute
            updateResultText(yearPicker!!.value, monthPicker!!.value, dayPicker!!.value)
        }

        // Runs after the seeded values, so the day picker's maximum matches the seeded month
        // before any change event.
        updateDayRange()

        // Only year, month and day have listeners. Hour and minute changes update nothing until
        // confirm reads them.
        yearPicker?.setOnValueChangedListener { picker, oldVal, newVal -> onYearChanged(picker, oldVal, newVal) }

        monthPicker?.setOnValueChangedListener { picker, oldVal, newVal ->onMonthChanged(picker, oldVal, newVal) }

        dayPicker?.setOnValueChangedListener { picker, oldVal, newVal -> onDayChanged(picker, oldVal, newVal)}
    }

    private fun onYearChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        updateDayRange()
        val year = yearPicker!!.value
        val month = monthPicker!!.value
        val day = dayPicker!!.value
        updateResultText(year, month, day)
    }

    private fun onMonthChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        updateDayRange()
        val year = yearPicker!!.value
        val month = monthPicker!!.value
        val day = dayPicker!!.value
        updateResultText(year, month, day)
    }

    private fun onDayChanged(picker: NumberPicker, oldVal: Int, newVal: Int) {
        val year = yearPicker!!.value
        val month = monthPicker!!.value
        val day = dayPicker!!.value
        updateResultText(year, month, day)
    }

    /**
     * Sets the day picker's maximum from the current year and month. February gets 29 when the
     * year divides by 4 (2024 gives 29, 2023 gives 28), months 4, 6, 9 and 11 get 30, and the
     * other months get 31. A month outside 1 to 12 leaves the maximum unchanged.
     */
    private fun updateDayRange() {
        val year = yearPicker!!.value
        val month_value = monthPicker?.value
        if (year % 4 == 0 && month_value == 2) {
            dayPicker?.maxValue = 29
        } else if (year % 4 != 0 && month_value == 2) {
            dayPicker?.maxValue = 28
        } else {
            when (month_value) {
                4, 6, 9, 11 -> dayPicker?.maxValue = 30
                1, 3, 5, 7, 8, 10, 12 -> dayPicker?.maxValue = 31
            }
        }
    }

    /**
     * The month passed is the picker's 1-based value, not a Calendar.MONTH index.
     */
    private fun updateResultText(year: Int, month: Int, day: Int) {
        resultView?.text = DateUtils.getWeekdayName(year, month, day)
    }

    inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.date_time_picker_confirm -> {
                    // Without a listener, nothing is compared or reported, and the dialog just
                    // closes.
                    if (listener != null) {
                        val selectedYear = yearPicker!!.value
                        val selectedMonth = monthPicker!!.value
                        val selectedDay = dayPicker!!.value
                        val selectedHour = hourPicker!!.value
                        val selectedMinute = minutePicker!!.value
                        // An unticked checkbox and a missing one both read as false.
                        val validity = checkBox?.isChecked ?: false

                        if (isStart == 1) {
                            // Compares the stored end against the selection. The strings are built
                            // without zero padding: 2024, 3, 5, 9, 7 gives "2024-3-5 9:7", and an
                            // unset end gives "0-0-0 0:0". A true result sends true as the last
                            // argument; otherwise it keeps its default of false.
                            if (DateUtils.isOnOrBeforeOther("$endYear-$endMonth-$endDay $endHour:$endMinute", "$selectedYear-$selectedMonth-$selectedDay $selectedHour:$selectedMinute")) {
                                listener?.onConfirm(validity, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, true)
                            } else {
                                listener?.onConfirm(validity, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
                            }
                        } else {
                            // Here the stored start is compared with the selection. When
                            // DateUtils.isEarlierThan is true, the choice is reported at once.
                            if (DateUtils.isEarlierThan("$startYear-$startMonth-$startDay $startHour:$startMinute", "$selectedYear-$selectedMonth-$selectedDay $selectedHour:$selectedMinute")) {
                                listener?.onConfirm(validity, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
                            } else {
                                // When the check fails, a ticked checkbox blocks the choice with a
                                // toast, while an unticked one lets it through unchanged.
                                if (validity) {
                                    ToastUtils.show("结束时间不能早于或等于开始时间")
                                    return
                                } else {
                                    listener?.onConfirm(validity, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
                                }
                            }
                        }
                    }
                    // A rejected end time returns above and keeps the dialog open for a correction.
                    // Otherwise the dialog closes, also when no listener is set.
                    dismiss()
                }
                // Cancel never calls the listener.
                R.id.date_time_picker_cancel -> dismiss()
            }
        }
    }
}
