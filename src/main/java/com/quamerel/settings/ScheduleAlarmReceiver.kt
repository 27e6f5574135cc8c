/*
 * Handles an alarm broadcast that carries a "schedule_id" extra. It loads that schedule and posts
 * a "Schedule_remind" event on the default EventBus, unless the schedule is done or its only
 * reminder is of type 1. ScheduleListActivity handles that event by showing a reminder dialog.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.schedule.core.data.ScheduleMessageEvent
import app.schedule.ScheduleStore
import org.greenrobot.eventbus.EventBus

class ScheduleAlarmReceiver : BroadcastReceiver() {

    @SuppressLint("NewApi")
    override fun onReceive(context: Context, intent: Intent) {

       Log.e("GFBVNJSKHH", "---------------------")
        // Broadcasts without extras, or without the id key, are ignored.
        val bundle: Bundle = intent.extras ?: return

        if (bundle.containsKey("schedule_id")) {


           Log.e("GFBVNJSKHH", "SCHEDULE_ID")

            val scheduleId = intent.getIntExtra("schedule_id", -1)

            // An id with no stored schedule ends here without posting.
            val schedule =
                ScheduleStore.getScheduleById(scheduleId) ?: return

            // The same single type 1 reminder test that hides the reminder count in
            // ScheduleItemAdapter stops the event here.
            if (schedule.remindList != null && schedule.remindList!!.size == 1 && schedule.remindList!![0].type == 1)
                return

            // 标记为已完成的活动不再提醒
            if (schedule.isDone)
                return

            EventBus.getDefault().post(ScheduleMessageEvent.create("Schedule_remind", scheduleId))
        }


    }
}
