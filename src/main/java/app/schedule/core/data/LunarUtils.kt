package app.schedule.core.data

import android.icu.util.ChineseCalendar
import android.icu.util.GregorianCalendar

object LunarUtils {

    private val monthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val units = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /**
     * Solar date (month 1-based) to its lunar month and day names, e.g. 2024-2-14 gives
     * ["正月", "初五"]; a leap month is prefixed with "闰".
     */
    fun solarToLunar(year: Int, month: Int, day: Int): Array<String> {
        // ChineseCalendar's MONTH is 0-based, so it indexes monthNames directly: 0 is 正月 and 11 is
        // 腊月.
        val lunar = ChineseCalendar(GregorianCalendar(year, month - 1, day).time)
        val lunarMonth = lunar[ChineseCalendar.MONTH]
        val lunarDay = lunar[ChineseCalendar.DAY_OF_MONTH]
        // IS_LEAP_MONTH is 1 only for a leap month, which keeps the number of the month before it.
        val monthName = (if (lunar[ChineseCalendar.IS_LEAP_MONTH] == 1) "闰" else "") + monthNames[lunarMonth]
        // Days 10, 20 and 30 can't use tens plus units, because day 10 would read units[-1]. Day
        // 15 gives tens[1] + units[4], which is "十五".
        val dayName = when (lunarDay) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> tens[lunarDay / 10] + units[lunarDay % 10 - 1]
        }
        return arrayOf(monthName, dayName)
    }
}
