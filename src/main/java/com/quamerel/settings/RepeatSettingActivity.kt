/*
 * Lets the user choose one of three repeat modes (0, 1 or 2) for a date the caller passes in, and
 * returns the chosen mode as an activity result. The companion's start stores the date and
 * starting mode in static fields before launching, and initData reads them to check the matching
 * radio button and label. The radio listener keeps currentRepeatState in step with the selection.
 * Cancel and back close directly when the mode is unchanged, or ask for confirmation otherwise,
 * while the right title button returns the mode under "repeatSettingState" with RESULT_OK.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import app.schedule.ActionDialog
import app.schedule.DateUtils
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.StatusBarUtils
import app.util2.ViewClicks

import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

class RepeatSettingActivity : BaseActivity() {
    private var dialog: ActionDialog? = null

    companion object {
        /**
         * Companion fields are static, so every instance shares them, and start must fill them
         * before the activity opens; initialRepeatState is the baseline that cancel and back
         * compare against.
         */
        var initialRepeatState = 0
        var currentRepeatState = 0
        var repeatYear = 0
        var repeatMonth = 0
        var repeatDay = 0
        /**
         * Sets both mode fields to the same state, so a screen opened and closed without changes
         * counts as unchanged; the result comes back to the caller's onActivityResult under
         * requestCode.
         */
        fun start(activity: Activity, requestCode: Int, state: Int, year: Int, month: Int, day: Int) {
            initialRepeatState = state
            currentRepeatState = state
            repeatYear = year
            repeatMonth = month
            repeatDay = day

            val intent = Intent(activity, RepeatSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_repeat_setting
    }

    override fun initViews() {
        // Load ads
        prepareViewGroup(this, this.findViewById<FrameLayout>(R.id.repeat_setting_ad_frame))
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, this.findViewById<RelativeLayout>(R.id.rl_repeat_setting_top))
        StatusBarUtils.setLightStatusBar(this, true)
        this.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Leaving without confirmation only when nothing changed; finishing without setResult
            // gives the caller RESULT_CANCELED.
            if (initialRepeatState == currentRepeatState) {
                finish()
            } else {
                showExitDialog()
            }
        }

        // Debounced so rapid taps do not deliver the result or call finish more than once.
        ViewClicks.onClickDebounced(this.findViewById<TextView>(R.id.tv_right_title), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@RepeatSettingActivity) {
                    val intent = Intent()
                    intent.putExtra("repeatSettingState", currentRepeatState)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // Registered before the initial selection below, so setting isChecked there runs this
        // listener with the same mode, which leaves currentRepeatState unchanged.
        findViewById<RadioGroup>(R.id.schedule_repeat_radio_all).setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.schedule_repeat_radio_one -> {
                    currentRepeatState = 0
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
                }
                R.id.schedule_repeat_radio_two -> {
                    currentRepeatState = 1
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
                }
                R.id.schedule_repeat_radio_three -> {
                    currentRepeatState = 2
                    // The weekday comes from the date stored by start, so for mode 2 the label
                    // names the weekday of that date.
                    findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeekdayName(repeatYear, repeatMonth, repeatDay)
                }
            }
        }

        // A state outside 0 to 2 checks no button and leaves the label as the layout defines it.
        if (currentRepeatState == 0) {
            findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isSelected = true
            findViewById<RadioButton>(R.id.schedule_repeat_radio_one).isChecked = true
            findViewById<TextView>(R.id.repeat_setting_checked).text = "不重复"
        } else if (currentRepeatState == 1) {
            findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isSelected = true
            findViewById<RadioButton>(R.id.schedule_repeat_radio_two).isChecked = true
            findViewById<TextView>(R.id.repeat_setting_checked).text = "每天"
        } else if (currentRepeatState == 2) {
            findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isSelected = true
            findViewById<RadioButton>(R.id.schedule_repeat_radio_three).isChecked = true
            findViewById<TextView>(R.id.repeat_setting_checked).text = "每" + DateUtils.getWeekdayName(repeatYear, repeatMonth, repeatDay)
        }
    }

    /**
     * Only confirming closes the screen, again without a result, and dismissing keeps the user on
     * it with the current choice.
     */
    fun showExitDialog() {
        dialog = ActionDialog(this)
        dialog?.setListener(object : ActionDialog.ActionListener {
            override fun onConfirm() {
                finish()
            }
        })
        dialog?.show()
    }

    /**
     * Does not call super, so the change check here decides whether back closes the screen.
     */
    override fun onBackPressed() {
        if (initialRepeatState == currentRepeatState) {
            finish()
        } else {
            showExitDialog()
        }
    }
}
