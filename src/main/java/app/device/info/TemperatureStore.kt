package app.device.info

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import app.util2.PrefUtils
import com.lorvono.app.BoostApplication

/**
 * The phone temperature (°C) the cooling screens show and lower. Until cooling stores a value it
 * reads the battery temperature from the last battery broadcast.
 */
class TemperatureStore private constructor() {

    /**
     * The battery reading is taken on every call as the default, even when a stored value exists.
     */
    fun temperature(): Float = PrefUtils.getFloat(KEY, batteryTemperature())

    fun setTemperature(value: Float) {
        PrefUtils.putFloat(KEY, value)
    }

    private fun batteryTemperature(): Float {
        // A null receiver returns the sticky battery broadcast without registering anything.
        val battery = BoostApplication.CONTEXT.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val tenths = battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
        // EXTRA_TEMPERATURE is in tenths of a degree: 356 gives 35.6; 0 or missing gives 38.
        return if (tenths > 0) tenths / 10f else DEFAULT_TEMPERATURE
    }

    companion object {
        private const val KEY = "phone_temperature"
        private const val DEFAULT_TEMPERATURE = 38f
        private val INSTANCE = TemperatureStore()

        fun instance(): TemperatureStore = INSTANCE
    }
}
