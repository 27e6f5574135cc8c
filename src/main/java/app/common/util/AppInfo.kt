package app.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import com.lorvono.app.BoostApplication

/**
 * This app's version name and the device id sent with a feedback.
 */
object AppInfo {
    fun versionName(): String {
        val context = BoostApplication.CONTEXT
        // A null versionName becomes an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @SuppressLint("HardwareIds")
    fun deviceId(): String {
        // An empty string when the setting returns null, so callers never get null.
        return Settings.Secure.getString(BoostApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /** The kind of the active network: "WiFi", "移动网络", "以太网", "其他网络" or "无网络". */
    fun networkType(): String {
        val cm = BoostApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val capabilities = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return "无网络"
        // Checked in this order, so a network with both Wi-Fi and cellular transport reports
        // "WiFi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "移动网络"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "以太网"
            else -> "其他网络"
        }
    }

    /** The device's model name, e.g. "Pixel 7". */
    fun deviceName(): String = Build.MODEL
}
