/*
 * Keeps two LiveData values fed by one receiver registered in init and unregistered in onCleared.
 * Registration also returns the current sticky battery intent, which goes through the same handler
 * so battery info is set before any broadcast arrives. Connection state is written both by the
 * plug broadcasts and by every battery update, so the latest of either wins.
 */
package com.battery.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Locale

class PowerConnection(val isConnected: Boolean)

/** percent -1 when unknown; health is a BatteryManager.BATTERY_HEALTH_* value; temperature in °C. */
class BatteryInfo(val percent: Int, val batteryHealth: Int, val batteryVoltage: CharSequence, val batteryTemperature: Float)

/**
 * Battery state and power connection from the system's battery broadcasts (the sticky
 * ACTION_BATTERY_CHANGED and ACTION_POWER_CONNECTED / DISCONNECTED), while the view model lives.
 */
class BatteryViewModel(application: Application) : AndroidViewModel(application) {

    private val connection = MutableLiveData<PowerConnection>()
    private val info = MutableLiveData<BatteryInfo>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onBatteryIntent(intent)
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // From API 33 the overload with an export flag is used; older versions take the
        // two-argument form.
        val sticky = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            application.registerReceiver(receiver, filter)
        }
        sticky?.let { onBatteryIntent(it) }
    }

    fun powerConnection(): LiveData<PowerConnection> = connection

    fun batteryInfo(): LiveData<BatteryInfo> = info

    private fun onBatteryIntent(intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> connection.value = PowerConnection(true)
            Intent.ACTION_POWER_DISCONNECTED -> connection.value = PowerConnection(false)
            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Scaled to a percent with integer division, e.g. level 45 of scale 50 gives 90; a
                // missing level or a non-positive scale gives -1.
                val percent = if (level < 0 || scale <= 0) -1 else level * 100 / scale
                // The extra is in millivolts, so 3850 becomes 3.85 and is shown as "3.85V"; the
                // temperature below is in tenths of a degree, 312 giving 31.2.
                val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f
                // EXTRA_PLUGGED is 0 on battery, so any plug type counts as connected.
                connection.value = PowerConnection(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
                info.value = BatteryInfo(
                    percent,
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                    String.format(Locale.US, "%.2fV", voltage),
                    intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f
                )
            }
        }
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
