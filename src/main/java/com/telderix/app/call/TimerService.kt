/*
 * Service that, when started on Android O or later, enters the foreground with a minimal
 * high-importance notification and stops itself when a StopServiceEvent arrives on the default
 * EventBus. Registering in onCreate and unregistering in onDestroy limit the time in which that
 * event is received. The subscriber runs on the main thread and calls stopService. The service
 * does not support binding.
 */
package com.telderix.app.call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.feature.call.timer.StopServiceEvent
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimerService : Service() {

    private val eventBus: EventBus = EventBus.getDefault()

    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: StopServiceEvent) {
        stopService()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification id is the current time in milliseconds modulo 10000, so it lies in
            // 0..9999; for example, 1234567 ms gives 4567.
            val id = (System.currentTimeMillis() % 10000).toInt()
            // Creating a channel whose id already exists does not make a second channel, so
            // repeated starts reuse "Notifa".
            val channel = NotificationChannel("Notifa", "timer_news", NotificationManager.IMPORTANCE_HIGH)
            (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
            val notification = NotificationCompat.Builder(this.application, "Notifa").setSmallIcon(R.drawable.call_ic_accept).build()
            startForeground(id, notification)
        }
        return START_NOT_STICKY // 不需要系统重新创建Service
    }

    /**
     * From O on this first removes the foreground state and its notification; then it stops the
     * service.
     */
    private fun stopService() {
        // Before O, onStartCommand never called startForeground, so there is no foreground state
        // to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
            stopSelf()
        } else {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means any client that tries to bind gets no interface.
        return null
    }
}
