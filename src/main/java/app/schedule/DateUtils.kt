/*
 * Parses, formats and compares dates, mostly as "yyyy-MM-dd HH:mm" strings. Each method builds its
 * own SimpleDateFormat. The comparison methods catch ParseException, print it and return false,
 * while parseAndAddSeconds falls back to the current time and getWeekdayName to an empty string.
 */
package app.schedule

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * Parsing keeps only whole minutes, so the seconds are added to a time with zero seconds; e.g.
     * a 10:30 string plus 90 seconds yields 10:31:30. If parsing fails, the unshifted current time
     * is returned.
     */
    fun parseAndAddSeconds(dateStr: String?, seconds: Int): Date {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendar = Calendar.getInstance()
        try {
            val date = dateFormat.parse(dateStr)
            calendar.time = date!!
            calendar.add(Calendar.SECOND, seconds) //日期+传入的秒数
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return calendar.time
    }

    fun formatDate(date: Date?, pattern: String?): String {
        val dateFormat = SimpleDateFormat(pattern)
        return dateFormat.format(date)
    }

    /**
     * Counts the calendar-day difference from d1 to d2 using day-of-year values, ignoring the time
     * of day.
     */
    fun daysBetween(d1: Date?, d2: Date?): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = d1!!
        val cal2 = Calendar.getInstance()
        cal2.time = d2!!
        val days1 = cal1[Calendar.DAY_OF_YEAR]
        val day2 = cal2[Calendar.DAY_OF_YEAR]
        var tmpDays: Int
        // Across years, the full lengths of the years from d1's year up to d2's year are summed,
        // then the day-of-year difference is added: day 360 of a 365-day year to day 5 of the next
        // year gives 365 + 5 - 360 = 10.
        if (cal1[Calendar.YEAR] != cal2[Calendar.YEAR]) {
            var y1 = cal1[Calendar.YEAR]
            val y2 = cal2[Calendar.YEAR]
            // sum the lengths of the whole years from y1 up to y2
            tmpDays = 0
            while (y1 < y2) {
                tmpDays += if (y1 % 4 == 0 && y1 % 100 != 0 || y1 % 400 == 0) 366 else 365
                y1++
            }
            tmpDays += day2 - days1
        } else {
            tmpDays = day2 - days1
            println("判断day2 - day1 : $tmpDays")
        }
        return tmpDays
    }

    //通过日期获取星期几
    fun getWeekdayName(year: Int, month: Int, day: Int): String? {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        // The month is parsed as written, so 1 means January; SimpleDateFormat accepts unpadded
        // numbers here.
        try {
            calendar.time = sdf.parse("$year-$month-$day")
            // 判断是一周中的第几天 星期日 是第一天
            val weekday: String? = when (calendar[Calendar.DAY_OF_WEEK]) {
                1 -> "周日"
                2 -> "周一"
                3 -> "周二"
                4 -> "周三"
                5 -> "周四"
                6 -> "周五"
                7 -> "周六"
                else -> null
            }
            return weekday
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    //判断时间点是否在当前时间之后(包括当前时间) 在当前时间之后返回true 之前false
    fun isOnOrAfterNow(dateStr: String?): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // Formatting now and parsing it back truncates the current time to the minute, so any time
        // within the current minute counts as on or after now.
        val currentDate = dateFormat.format(Calendar.getInstance().time)
        try {
            val date = dateFormat.parse(dateStr)
            val currentDate2 = dateFormat.parse(currentDate)
            return date!!.time >= currentDate2!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    //dateStr时间在dateStr2之前 返回true 之后false
    fun isEarlierThan(dateStr: String?, dateStr2: String?): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            val date = dateFormat.parse(dateStr)
            val currentDate2 = dateFormat.parse(dateStr2)
            return date!!.time < currentDate2!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    //判断时间点是否在当前时间之前(包括当前时间) 在当前时间之前返回true 之后false
    fun isOnOrBeforeNow(dateStr: String?): Boolean {
        // The same minute truncation as in isOnOrAfterNow applies, so the current minute counts as
        // on or before now.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val currentDate = dateFormat.format(Calendar.getInstance().time)
        try {
            val date = dateFormat.parse(dateStr)
            val currentDate2 = dateFormat.parse(currentDate)
            return date!!.time <= currentDate2!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    //开始日期不在结束日期之后 返回true 之后false
    fun isOnOrBeforeOther(beginDate: String?, endDate: String?): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            val date = dateFormat.parse(beginDate)
            val currentDate2 = dateFormat.parse(endDate)
            return date!!.time <= currentDate2!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    // The day daysBefore days ago, formatted with pattern (e.g. "MM-dd")
    fun getBeforeDayMd(daysBefore: Int, pattern: String): String {
        // Counts back from the device's current date and default time zone.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, -daysBefore)
        return formatDate(calendar.time, pattern)
    }
}
