package base.util.tools

import java.util.Locale

object TimeUtils {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    fun formatDuration(millis: Long): String {
        // Integer division drops leftover milliseconds. 59,999 ms gives "00:59", and 3,725,000 ms
        // gives "1:02:05".
        val seconds = millis / 1000
        return if (seconds >= 3600) String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        else String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
