/*
 * Shows a reminder for one ScheduleBean with its start time and content, offering a ten-minute
 * snooze or a plain close.
 */
package app.schedule

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.BaseDialog
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R
import java.text.DecimalFormat

/**
 * setupViews casts the host context to Activity, so it must be an Activity.
 */
class ScheduleReminderDialog constructor(context: Context, private val schedule: ScheduleBean) : BaseDialog(context) {
    /**
     * Pads the minute to two digits, so hour 9 and minute 5 read as 9:05; the hour stays unpadded.
     */
    private val timeFormat: DecimalFormat = DecimalFormat("00")

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        val fy_schedule_reminde: FrameLayout = findViewById<FrameLayout>(R.id.fy_schedule_reminde)
        prepareViewGroup(getHostContext() as Activity, fy_schedule_reminde, 1)
        findViewById<TextView>(R.id.dialog_schedule_remind_begin)
        .setText("本条开始时间：" + schedule.beginHour + ":" + timeFormat.format(schedule.beginMinute))
        findViewById<TextView>(R.id.dialog_schedule_remind_message).text = schedule.content
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late)
                .setOnClickListener { view: View -> onTenLateClick(view) }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know)
                .setOnClickListener { view: View -> onKnowClick(view) }
    }

    override fun getLayoutId(): Int = R.layout.dialog_schedule_remind
    /**
     * Both animator hooks return null, and the width ratio is 0.8.
     */
    override fun getShowAnimator(): AnimatorSet? = null
    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    private fun onTenLateClick(view: View) {
        //延迟10分钟
        AlarmScheduler.setAlarm(schedule, 10 * 60)
        dismiss()
    }

    private fun onKnowClick(view: View) {
        //我知道了
        dismiss()
    }
}
