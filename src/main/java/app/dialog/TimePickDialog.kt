/*
 * Lets the user pick an hour and minute for today and toggle a persisted switch, then reports the
 * chosen moment as seconds since the epoch. initPickers seeds the five date fields from the
 * current time and fills both pickers. Picker selections then overwrite hour and minute. On
 * confirm, toTimestamp converts all five fields before the listener is notified and the dialog
 * closes.
 */
package app.dialog

import android.animation.AnimatorSet
import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.util2.PrefUtils
import app.util2.ViewClicks
import com.example.widget.PickerView
import com.zj.clear.speedrun.R
import java.util.Calendar
import java.util.Date

class TimePickDialog(mContext: Context) : BaseDialog(mContext) {

    var clickListener: TimeSelectListener? = null

    interface TimeSelectListener {
        fun onTimeSelected(time: Long)
    }

    /**
     * month is held 1-based, as a person reads it, and toTimestamp shifts it back to Calendar's
     * 0-based months.
     */
    var year = 0
    var month = 0
    var day = 0
    var hour = 0
    var minute = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_auto_clean_time
    }


    override fun setupViews() {
        ViewClicks.onClickDebounced(findViewById<AppCompatTextView>(R.id.tv_sure)) {
            val selectedTime = toTimestamp(year, month, day, hour, minute)
            clickListener?.onTimeSelected(selectedTime)
            dismiss()
        }
        // The switch state is saved to preferences on every tap, whether or not a time is later
        // confirmed.
        var isOpen = PrefUtils.getBoolean("autoCleanIsOpen")
        findViewById<AppCompatImageView>(R.id.im_open)
            .setImageResource(if (isOpen) R.mipmap.ic_auto_clean_switch_on else R.mipmap.ic_auto_clean_switch_off)
        println("当前的开关是否开启$isOpen")
        ViewClicks.onClickDebounced(findViewById<AppCompatImageView>(R.id.im_open)) {
            isOpen = !isOpen
            findViewById<AppCompatImageView>(R.id.im_open)
                .setImageResource(if (isOpen) R.mipmap.ic_auto_clean_switch_on else R.mipmap.ic_auto_clean_switch_off)
            PrefUtils.putBoolean("autoCleanIsOpen", isOpen)
        }
        initPickers()
    }

    fun initPickers() {
        val calendar = Calendar.getInstance()
        year = Calendar.getInstance().get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        day = calendar.get(Calendar.DAY_OF_MONTH)
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        findViewById<PickerView>(R.id.pv_hour).setData(buildRange(24, 0))
        // Selection uses the same zero-padded form as the data, so hour 9 selects "09".
        findViewById<PickerView>(R.id.pv_hour).setSelected(padNumber(hour, 2))
        minute = calendar.get(Calendar.MINUTE)
        findViewById<PickerView>(R.id.pv_minute).setData(buildRange(60, 0))
        findViewById<PickerView>(R.id.pv_minute).setSelected(padNumber(minute, 2))
        // Items are parsed back with toInt, so "05" becomes 5. If a picker is never moved, its
        // field keeps the current time.
        findViewById<PickerView>(R.id.pv_hour).setOnItemSelectedListener { _, item -> hour = item.toInt() }
        findViewById<PickerView>(R.id.pv_minute).setOnItemSelectedListener { _, item -> minute = item.toInt() }
    }

    fun padNumber(value: Int, length: Int): String {
        var output = value.toString()

        // Pads on the left until the length is reached, and longer values stay unchanged:
        // padNumber(7, 2) is "07" and padNumber(123, 2) is "123".
        while (output.length < length) {
            output = "0$output"
        }

        return output
    }

    fun buildRange(size: Int, start: Int): List<String> {
        val items = ArrayList<String>()

        // buildRange(24, 0) yields "00" through "23", and buildRange(60, 0) yields "00" through
        // "59".
        for (index in 0 until size) {
            items.add(padNumber(start + index, 2))
        }

        return items
    }


    fun toTimestamp(year: Int?, month: Int?, day: Int?, hour: Int?, minute: Int?): Long {
        val calendar = Calendar.getInstance()
        // Clearing first leaves seconds and milliseconds at zero, and any null argument keeps its
        // cleared default instead of the current value.
        calendar.clear()

        year?.let { calendar.set(Calendar.YEAR, it) }
        month?.let { calendar.set(Calendar.MONTH, it - 1) }
        day?.let { calendar.set(Calendar.DAY_OF_MONTH, it) }
        hour?.let { calendar.set(Calendar.HOUR_OF_DAY, it) }
        minute?.let { calendar.set(Calendar.MINUTE, it) }

        // The time is read in the default time zone, and dividing by 1000 turns milliseconds into
        // whole seconds.
        val date: Date = Date(calendar.timeInMillis)
        return date.time / 1000
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }
}
