/*
 * Shows a dialog anchored to the bottom of the screen for picking a duration as a number of
 * minutes, hours or days, and reports the unit code and number through OnSelectedListener. The
 * constructor's mode chooses the starting unit and defaultValue the starting number; initViews
 * applies them, and later radio changes go through onRadioChanged to configurePicker. On confirm,
 * ButtonClickListener picks the unit code from each radio button's isSelected flag, not from its
 * checked state. Back and outside touches cannot cancel the dialog, so only the two buttons close
 * it.
 */
package app.schedule

import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import com.shawnlin.numberpicker.NumberPicker
import com.zj.clear.speedrun.R

/**
 * A mode of 1, 2 or 3 selects minutes, hours or days; defaultValue is meant to fall within that
 * unit's range of 1..59, 1..23 or 1..365.
 */
class DurationPickerDialog(activity: Activity?, private val mode: Int, private val defaultValue: Int) : Dialog(activity!!, R.style.HelpersDialogTheme) {
    private var listener: OnSelectedListener? = null
    private var radioGroup: RadioGroup? = null
    private var custom_date_minutes: RadioButton? = null
    private var custom_date_hour: RadioButton? = null
    private var custom_date_day: RadioButton? = null
    private var np_date_number: NumberPicker? = null

    fun getListener(): OnSelectedListener? {
        return listener
    }

    interface OnSelectedListener {
        fun onConfirm(type: Int, value: Int)
        fun cancel()
    }

    fun setListener(listener: OnSelectedListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_duration)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Gravity BOTTOM with MATCH_PARENT width places the dialog at the bottom of the screen
        // across its full width.
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        initViews()
    }

    private fun initViews() {
        radioGroup = findViewById(R.id.custom_date_radio_group)
        custom_date_minutes = findViewById(R.id.custom_date_minutes)
        custom_date_hour = findViewById(R.id.custom_date_hour)
        custom_date_day = findViewById(R.id.custom_date_day)
        np_date_number = findViewById(R.id.np_date_number)
        findViewById<View>(R.id.tv_date_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.tv_date_confirm).setOnClickListener(ButtonClickListener())
        // Each mode marks its radio button selected and checked, bolds it and sets the picker
        // range; any other mode leaves no button selected, so confirming reports nothing.
        when (mode) {
            1 -> {
                custom_date_minutes!!.isSelected = true
                custom_date_minutes!!.isChecked = true
                custom_date_minutes!!.setTypeface(null, Typeface.BOLD)
                custom_date_hour!!.setTypeface(null, Typeface.NORMAL)
                custom_date_day!!.setTypeface(null, Typeface.NORMAL)
                np_date_number!!.maxValue = 59
                np_date_number!!.minValue = 1
                np_date_number!!.value = defaultValue
            }
            2 -> {
                custom_date_hour!!.isSelected = true
                custom_date_hour!!.isChecked = true
                custom_date_minutes!!.setTypeface(null, Typeface.NORMAL)
                custom_date_hour!!.setTypeface(null, Typeface.BOLD)
                custom_date_day!!.setTypeface(null, Typeface.NORMAL)
                np_date_number!!.maxValue = 23
                np_date_number!!.minValue = 1
                np_date_number!!.value = defaultValue
            }
            3 -> {
                custom_date_day!!.isSelected = true
                custom_date_day!!.isChecked = true
                custom_date_minutes!!.setTypeface(null, Typeface.NORMAL)
                custom_date_hour!!.setTypeface(null, Typeface.NORMAL)
                custom_date_day!!.setTypeface(null, Typeface.BOLD)
                np_date_number!!.maxValue = 365
                np_date_number!!.minValue = 1
                np_date_number!!.value = defaultValue
            }
        }
        // The listener is attached after the initial check, so setting the starting radio button
        // does not trigger onRadioChanged and reset the value to 1.
        radioGroup!!.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int -> onRadioChanged(group, checkedId) }
    }

    /**
     * Maps each radio id to its selection flags, bold style and upper bound; e.g. choosing hours
     * selects only the hour button, bolds it and limits the picker to 1..23.
     */
    private fun onRadioChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.custom_date_minutes -> configurePicker(true, false, false, Typeface.BOLD, Typeface.NORMAL, Typeface.NORMAL, 59)
            R.id.custom_date_hour -> configurePicker(false, true, false, Typeface.NORMAL, Typeface.BOLD, Typeface.NORMAL, 23)
            R.id.custom_date_day -> configurePicker(false, false, true, Typeface.NORMAL, Typeface.NORMAL, Typeface.BOLD, 365)
        }
    }

    /**
     * Unlike the initial setup, every change of unit resets the number to 1, so a value chosen
     * under the previous unit is not carried over.
     */
    private fun configurePicker(minutesSelected: Boolean, hourSelected: Boolean, daySelected: Boolean,
                                minutesStyle: Int, hourStyle: Int, dayStyle: Int, maxValue: Int) {
        findViewById<RadioButton>(R.id.custom_date_minutes).isSelected = minutesSelected
        findViewById<RadioButton>(R.id.custom_date_hour).isSelected = hourSelected
        findViewById<RadioButton>(R.id.custom_date_day).isSelected = daySelected

        findViewById<RadioButton>(R.id.custom_date_minutes).setTypeface(null, minutesStyle)
        findViewById<RadioButton>(R.id.custom_date_hour).setTypeface(null, hourStyle)
        findViewById<RadioButton>(R.id.custom_date_day).setTypeface(null, dayStyle)

        np_date_number!!.maxValue = maxValue
        np_date_number!!.minValue = 1
        np_date_number!!.value = 1
    }

    /**
     * Cancel calls the listener unconditionally and needs one to be set; confirm skips the
     * callback when no listener is set, and both branches dismiss.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val id = v.id
            val listener = getListener()
            if (id == R.id.tv_date_cancel) {
                listener!!.cancel()
                dismiss()
            } else if (id == R.id.tv_date_confirm) {
                // type passed on: 1 = minutes, 2 = hours, 3 = days
                listener?.let {
                    // The checks run minutes, hours, days in that order; initViews and
                    // configurePicker set only one flag at a time.
                    if (findViewById<RadioButton>(R.id.custom_date_minutes).isSelected) {
                        it.onConfirm(1, np_date_number!!.value)
                    } else if (findViewById<RadioButton>(R.id.custom_date_hour).isSelected) {
                        it.onConfirm(2, np_date_number!!.value)
                    } else if (findViewById<RadioButton>(R.id.custom_date_day).isSelected) {
                        it.onConfirm(3, np_date_number!!.value)
                    }
                }
                dismiss()
            }
        }
    }
}
