package app.schedule

import java.util.Calendar

object DateStorage {

    /**
     * Today's date as [year, month (1-based), day].
     */
    fun currentDate(): IntArray? {
        val calendar = Calendar.getInstance()
        // Calendar months are 0-based, so May comes out as 5.
        return intArrayOf(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }
}
