package app.util2

class VersionUtils {
    companion object {
        fun isNewerVersion(currentVersion: String?, newVersion: String?): Boolean {
            if (currentVersion == null || newVersion == null) {
                return false
            }
            val currentParts = currentVersion.split("\\.".toRegex()).toTypedArray()
            val newParts = newVersion.split("\\.".toRegex()).toTypedArray()
            // Parts compare numerically from the left, so 1.10 is newer than 1.9. Equal versions
            // return false, and non-numeric parts throw.
            for (i in newParts.indices) {
                val currentPart = currentParts[i].toInt()
                val newPart = newParts[i].toInt()
                if (newPart > currentPart) {
                    return true
                } else if (newPart < currentPart) {
                    return false
                }
            }
            return false
        }
    }
}
