package app.common.tracking

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel: the manifest's UMENG_CHANNEL meta-data, "official" when there is none.
 */
object ChannelHelper {
    fun getChannel(context: Context): String {
        // A missing package and absent meta-data both end in the "official" fallback below.
        val metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return metaData?.getString("UMENG_CHANNEL") ?: "official"
    }
}
