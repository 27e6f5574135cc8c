package app.common.utils

import android.app.Activity

/**
 * The open activities, in the order they were created.
 */
class ActivityStack private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        // Skips duplicates, so one activity is listed at most once.
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open activity; the process itself is left alone. */
    fun exit() {
        // Iterates a copy in case finish() leads back to removeActivity and changes the list.
        for (activity in activities.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        activities.clear()
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }
}
