package app.util2

class VersionUtils {
    companion object {
        fun isNewerVersion(currentVersion: String?, newVersion: String?): Boolean {
            if (currentVersion == null || newVersion == null) {
                return false
            }
            val currentParts = currentVersion.split("\\.".toRegex()).toTypedArray()
            val newParts = newVersion.split("\\.".toRegex()).toTypedArray()
            // Parts compare numerically from the left, so 1.10 is newer than 1.9; a missing part
            // counts as 0, so 1.2.1 is newer than 1.2. Equal versions return false, and non-numeric
            // parts throw.
            for (i in 0 until maxOf(currentParts.size, newParts.size)) {
                val currentPart = currentParts.getOrNull(i)?.toInt() ?: 0
                val newPart = newParts.getOrNull(i)?.toInt() ?: 0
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
