/*
 * Loads the icon of an APK file that is not installed, returning null when the path is null, the
 * archive can't be parsed, or loading runs out of memory.
 */
package app.util2

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

class ApkIconUtils {
    companion object {
        fun loadApkIcon(context: Context, path: String?): Drawable? {
            val pm: PackageManager = context.packageManager
            val packageInfo = if (path == null) null
            else pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
            var icon: Drawable? = null
            if (packageInfo != null) {
                val appInfo = packageInfo.applicationInfo
                // Pointing both source dirs at the archive lets loadIcon read the icon from the
                // file itself.
                appInfo.sourceDir = path
                appInfo.publicSourceDir = path
                try {
                    icon = appInfo.loadIcon(pm)
                } catch (e: OutOfMemoryError) {
                }
            }
            return icon
        }
    }
}
