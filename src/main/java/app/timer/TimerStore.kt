/*
 * Keeps the timer's ended flag, length in seconds and serialized state under three separate
 * preference keys, each read and written on its own with nothing tying them together, plus a
 * helper that cancels a posted notification through the application context.
 */
package app.timer

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils
import app.util2.PrefUtils
import app.timer.record.GsonProvider
import app.timer.record.TimerStateRecord
import com.lorvono.app.BoostApplication

object TimerStore {

    /**
     * PrefUtils.getBoolean returns its default when the key has never been written.
     */
    fun isTimerEnded(): Boolean {
        return PrefUtils.getBoolean("timer_end")
    }

    fun getTimerSeconds(): Int {
        return PrefUtils.getInt("timer_seconds")
    }

    fun getTimerState(): TimerState {
        val json = PrefUtils.getString("timer_state")
        // An empty or absent value yields Idle; otherwise the JSON is parsed as a TimerStateRecord
        // and its state unwrapped.
        return if (TextUtils.isEmpty(json)) TimerState.Idle
        else GsonProvider.gson.fromJson(json, TimerStateRecord::class.java)
            .state
    }

    fun cancelNotification(notificationId: Int) {
        val notificationManager =
            BoostApplication.CONTEXT
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    fun setTimerEnded(isEnd: Boolean) {
        PrefUtils.put("timer_end", isEnd)
    }

    fun setTimerSeconds(newSeconds: Int) {
        PrefUtils.put("timer_seconds", newSeconds)
    }

    /**
     * 保存当前倒计时状态
     */
    fun saveTimerState(state: TimerState) {
        // The state is wrapped in TimerStateRecord so getTimerState can parse it back with the
        // same GsonProvider instance.
        val json = GsonProvider.gson.toJson(TimerStateRecord(state))
        PrefUtils.put("timer_state", json)
    }
}
