package app.schedule.core.data

/**
 * Posted on the default EventBus when a schedule's alarm fires.
 */
class ScheduleMessageEvent(val message: String, val id: Int) {

    companion object {
        /**
         * Builds the same event that the constructor builds.
         */
        fun create(message: String, id: Int): ScheduleMessageEvent = ScheduleMessageEvent(message, id)
    }
}
