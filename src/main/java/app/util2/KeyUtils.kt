package app.util2

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object KeyUtils {

    /**
     * The day key for UsageStats: index 0 is today, 1 yesterday and so on, e.g. "20240131".
     */
    fun keyPrefix(index: Int): String {
        val calendar = Calendar.getInstance()
        // Adding to DAY_OF_YEAR rolls over months and years. On 1 January, index 1 gives 31
        // December of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -index)
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.time)
    }
}
