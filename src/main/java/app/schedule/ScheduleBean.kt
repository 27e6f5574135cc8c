package app.schedule

import com.quamerel.settings.TimerConfig

/**
 * One stored schedule. Every field has a default so Gson can build it without arguments.
 * Months are 1-based; all end fields 0 mean no end time.
 */
class ScheduleBean(
    var id: Int = 0,
    var date: String = "",
    var sequence: Int = 0,
    var dayIndex: Int = 0,
    var content: String = "",
    var beginYear: Int = 0,
    var beginMonth: Int = 0,
    var beginDay: Int = 0,
    var beginHour: Int = 0,
    var beginMinute: Int = 0,
    var endYear: Int = 0,
    var endMonth: Int = 0,
    var endDay: Int = 0,
    var endHour: Int = 0,
    var endMinute: Int = 0,
    var remindList: MutableList<TimerConfig>? = ArrayList(),
    var repeatSetting: Int = 0,
    var categoryId: Int = -1,
    var categoryString: String = "",
    var remarksString: String = "",
    var isDone: Boolean = false
)
