/*
 * Reports whether the device has a usable network through the application-wide context, and wraps
 * suspend API calls so that exceptions turn into error results.
 */
package app.util2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.lorvono.app.BoostApplication
import com.remote.api.model.ApiResult
import kotlinx.coroutines.CancellationException

object NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        val cm = BoostApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val network = cm?.activeNetwork
            val capabilities = cm?.getNetworkCapabilities(network)
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
        } else {
            @Suppress("DEPRECATION")
            val netInfo = cm?.activeNetworkInfo
            // Older releases accept only Wi-Fi or mobile types, so Ethernet alone reports no
            // network there.
            @Suppress("DEPRECATION")
            netInfo != null && (netInfo.type == ConnectivityManager.TYPE_WIFI || netInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

    /**
     * Any Exception becomes ApiResult.Error, except coroutine CancellationException, which is
     * rethrown so that a cancelled caller stops. Throwables that are not Exceptions still propagate.
     */
    suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
        return try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
    }
}
