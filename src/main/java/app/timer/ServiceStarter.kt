/*
 * Starts TimerService with an explicit Intent, choosing the start call by the running SDK level;
 * on Android 8.0 and above the platform expects the started service to call startForeground soon
 * after, or the app is stopped.
 */
package app.timer

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import com.telderix.app.call.TimerService

/**
 * 兼容性服务启动方法
 * Android 8.0+ 使用startForegroundService，之前版本使用startService
 */
@RequiresApi(Build.VERSION_CODES.O)
fun startServiceCompat(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(Intent(context, TimerService::class.java))
    } else {
        context.startService(Intent(context, TimerService::class.java))
    }
}
