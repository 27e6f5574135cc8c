package app.schedule

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.util2.PrefUtils
import com.lorvono.app.BoostApplication
import com.quamerel.settings.ScheduleAlarmReceiver
import com.quamerel.settings.TimerConfig
import java.util.Calendar

/**
 * Arms the schedules' reminders on AlarmManager (to ScheduleAlarmReceiver, extra "schedule_id")
 * and keeps the last-used schedule id.
 */
object AlarmScheduler {

    private const val KEY_LAST_ID = "schedule_last_id"

    /** Request codes per schedule: one per reminder (up to 9) and the snooze slot. */
    private const val SLOTS = 16
    /**
     * The last slot of each block, so a snooze never cancels or overwrites a reminder alarm.
     */
    private const val SNOOZE_SLOT = SLOTS - 1

    fun createEmptySchedule(): ScheduleBean = ScheduleBean()

    val currentMinuteOfDay: Int
        get() {
            val calendar = Calendar.getInstance()
            // Minutes since local midnight: 14:30 gives 870.
            return calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        }

    /**
     * Keeps the highest id ever saved, so editing an older schedule does not move the counter
     * back.
     */
    fun saveScheduleId(id: Int) {
        if (id > loadScheduleId()) PrefUtils.putInt(KEY_LAST_ID, id)
    }

    /**
     * The last-used id, never below the highest stored id, so last + 1 is always free.
     */
    fun loadScheduleId(): Int =
        maxOf(PrefUtils.getInt(KEY_LAST_ID, 0), ScheduleStore.getScheduleList().maxOfOrNull { it.id } ?: 0)

    /**
     * Arms one alarm per reminder at the next occurrence of the start less the reminder's
     * offset; reminders whose time has passed for good are left unarmed.
     */
    fun scheduleNextAlarm(bean: ScheduleBean) {
        val alarmManager = alarmManager()
        // Clears slots 0..14 first so reminders removed since the last arming do not fire; the
        // snooze slot stays armed.
        for (slot in 0 until SNOOZE_SLOT) alarmManager.cancel(pendingIntent(bean.id, slot))
        // With no reminder list, the schedule is left with nothing armed.
        val reminders = bean.remindList ?: return
        val now = System.currentTimeMillis()
        reminders.forEachIndexed { index, reminder ->
            val offset = offsetMinutes(reminder) ?: return@forEachIndexed
            val time = nextTriggerTime(bean, offset * 60_000L, now) ?: return@forEachIndexed
            // Request code is id * 16 + index: id 3, index 1 gives 49.
            setExact(alarmManager, time, pendingIntent(bean.id, index))
        }
    }

    /**
     * Arms the schedule's reminder again delaySeconds from now (the "10 minutes later" snooze).
     */
    fun setAlarm(bean: ScheduleBean, delaySeconds: Int) {
        // A delaySeconds of 600 fires ten minutes on; arming the slot again replaces an earlier
        // snooze.
        setExact(alarmManager(), System.currentTimeMillis() + delaySeconds * 1000L, pendingIntent(bean.id, SNOOZE_SLOT))
    }

    /** Minutes before the start, or null for "no reminder". */
    private fun offsetMinutes(reminder: TimerConfig): Int? = when (reminder.type) {
        // Type 1 means no reminder.
        1 -> null
        // Type 9 is custom: customType 2 counts data in hours, 3 in days, anything else in
        // minutes; 2 days gives 2880.
        9 -> when (reminder.customType) {
            2 -> reminder.data * 60
            3 -> reminder.data * 60 * 24
            else -> reminder.data
        }
        else -> reminder.data
    }

    /**
     * First start (the first one, or a repeat by repeatSetting 1 daily, 2 weekly, 3 monthly,
     * 4 yearly) whose reminder time is after now; null when there is none.
     */
    private fun nextTriggerTime(bean: ScheduleBean, offsetMillis: Long, now: Long): Long? {
        // Any other repeatSetting means no repeat, so only the first start is tried.
        val (field, amount) = when (bean.repeatSetting) {
            1 -> Calendar.DAY_OF_MONTH to 1
            2 -> Calendar.DAY_OF_MONTH to 7
            3 -> Calendar.MONTH to 1
            4 -> Calendar.YEAR to 1
            else -> null to 0
        }
        var step = 0
        // Ends because each step moves the start later; a begin date far in the past takes many
        // steps.
        while (true) {
            val start = Calendar.getInstance()
            // Calendar months are 0-based, hence beginMonth - 1; seconds and milliseconds are
            // zeroed.
            start.set(bean.beginYear, bean.beginMonth - 1, bean.beginDay, bean.beginHour, bean.beginMinute, 0)
            start.set(Calendar.MILLISECOND, 0)
            // Adds from the original start each time, so a monthly repeat from the 31st returns to
            // the 31st in months that have one.
            if (field != null) start.add(field, amount * step)
            // Start less the offset: a 09:00 start with 15 minutes gives 08:45.
            val time = start.timeInMillis - offsetMillis
            if (time > now) return time
            // Without a repeat, a passed time is final.
            if (field == null) return null
            step++
        }
    }

    private fun alarmManager(): AlarmManager =
        BoostApplication.CONTEXT.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun pendingIntent(scheduleId: Int, slot: Int): PendingIntent {
        val context = BoostApplication.CONTEXT
        // The extra tells ScheduleAlarmReceiver which schedule fired; it is the same for every
        // slot.
        val intent = Intent(context, ScheduleAlarmReceiver::class.java).putExtra("schedule_id", scheduleId)
        // The same request code and intent match the existing PendingIntent, so arming again
        // replaces it; Android 12 and later require a mutability flag.
        return PendingIntent.getBroadcast(
            context, scheduleId * SLOTS + slot, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun setExact(alarmManager: AlarmManager, time: Long, operation: PendingIntent) {
        // Exact before Android 12 or when permitted; otherwise the system may deliver the alarm
        // later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation)
        }
    }
}
