package app.timer

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import app.common.Prefs
import app.timer.record.GsonProvider
import app.timer.record.TimerStateRecord
import com.lorvono.app.BoostApplication

object TimerStore {

    /**
     * Prefs.getBoolean returns its default when the key has never been written.
     */
    fun isTimerEnded(): Boolean {
        return Prefs.getBoolean("timer_end")
    }

    fun getTimerSeconds(): Int {
        return Prefs.getInt("timer_seconds")
    }

    /**
     * No stored state means Idle, so a fresh install starts idle.
     */
    fun getTimerState(): TimerState {
        val json = Prefs.getString("timer_state")
        return if (TextUtils.isEmpty(json)) TimerState.Idle
        else GsonProvider.gson.fromJson(json, TimerStateRecord::class.java)
            .state
    }

    fun cancelNotification(notificationId: Int) {
        val notificationManager =
            BoostApplication.getContextProperty()
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun setTimerEnded(isEnd: Boolean) {
        Prefs.putValue("timer_end", isEnd)
    }

    fun setTimerSeconds(newSeconds: Int) {
        Prefs.putValue("timer_seconds", newSeconds)
    }

    /**
     * 保存当前倒计时状态
     */
    fun saveTimerState(state: TimerState) {
        // The state is wrapped in TimerStateRecord and written with the shared GsonProvider, the
        // same instance getTimerState reads with, so both sides agree on the format.
        val json = GsonProvider.gson.toJson(TimerStateRecord(state))
        Prefs.putValue("timer_state", json)
    }
}
