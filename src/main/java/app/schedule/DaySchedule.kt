package app.schedule

/**
 * The schedules of one date, as shown by one row of the list.
 */
class DaySchedule(var date: String, var schedules: MutableList<ScheduleBean>)
