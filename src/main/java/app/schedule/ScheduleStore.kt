/*
 * Persists schedules and their categories as Gson JSON lists under two preference keys, with no
 * in-memory cache. Every lookup and write re-reads and re-parses the whole list, so each save or
 * update is a full read-modify-write of one key. An empty list is stored as an empty string, which
 * the getters turn back into a new empty list. The save methods insert or replace by id, while the
 * update methods only change entries that already exist.
 */
package app.schedule

import android.text.TextUtils
import android.util.Log
import app.util2.PrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quamerel.settings.TimerItem

/**
 * 日程数据存储类，采用单例。
 */
object ScheduleStore {

    @JvmStatic
    fun getCategoryList(): ArrayList<TimerItem> {
        val json = PrefUtils.getString("ddnz_schedule_category")
        return if (TextUtils.isEmpty(json)) ArrayList()
        else Gson().fromJson<ArrayList<TimerItem>>(
            json,
            object : TypeToken<List<TimerItem>>() {}.type
        )
    }

    @JvmStatic
    fun getScheduleList(): ArrayList<ScheduleBean> {
        val json = PrefUtils.getString("ddnz_schedule")
        return if (TextUtils.isEmpty(json)) ArrayList()
        else Gson().fromJson<ArrayList<ScheduleBean>>(
            json,
            object : TypeToken<List<ScheduleBean>>() {}.type
        )
    }

    /**
     * Drops every entry sharing the bean's id, so any duplicates with that id all go; if none
     * match, the unchanged list is written back.
     */
    fun removeSchedule(scheduleBean: ScheduleBean) {
        val scheduleList = getScheduleList()
        scheduleList.removeAll { it.id == scheduleBean.id }
        saveSchedules(scheduleList)
    }

    fun getCategoryById(itemId: Int): TimerItem? {
        return getCategoryList().firstOrNull { it.id == itemId }
    }

    fun getScheduleById(scheduleId: Int): ScheduleBean? {
        return getScheduleList().firstOrNull { it.id == scheduleId }
    }

    /**
     * Any entry with the same id is removed and the new one appended, so a replaced category moves
     * to the end: stored ids [1,2,3], saving id 1 gives [2,3,1].
     */
    fun saveCategory(timerItem: TimerItem) {
        getCategoryList().apply {
            removeAll { it.id == timerItem.id }
            add(timerItem)
            saveCategories(this)
        }
    }

    fun saveSchedule(scheduleBean: ScheduleBean) {
        getScheduleList().apply {
            removeAll { it.id == scheduleBean.id }
            add(scheduleBean)
            saveSchedules(this)
        }
    }

    /**
     * Writing an empty string rather than a JSON array makes the value read back through the
     * isEmpty branch in getCategoryList.
     */
    fun saveCategories(categories: List<TimerItem>) {
        if (categories.isEmpty()) {
            PrefUtils.put("ddnz_schedule_category", "")
        } else {
            val json = Gson().toJson(categories)
            PrefUtils.put("ddnz_schedule_category", json)
        }
    }

    fun saveSchedules(schedules: List<ScheduleBean>) {
        if (schedules.isEmpty()) {
            PrefUtils.put("ddnz_schedule", "")
        } else {
            val json = Gson().toJson(schedules)
            PrefUtils.put("ddnz_schedule", json)
        }
    }

    /**
     * Only matching entries change: their data is copied and isChecked is forced to true whatever
     * the passed item holds; if no id matches, nothing is added.
     */
    fun updateCategory(timerItem: TimerItem) {
        val categories = getCategoryList()
        categories.forEach {
            if (it.id == timerItem.id) {
                it.id = timerItem.id
                it.data = timerItem.data
                it.isChecked = true
            }
        }
        saveCategories(categories)
    }

    /**
     * Copies each listed field onto every stored entry whose id matches; unlike saveSchedule it
     * never inserts, so an unknown id leaves the list as it was.
     */
    fun updateSchedule(scheduleBean: ScheduleBean) {
        Log.e("updateSchedule",scheduleBean.isDone.toString())
        getScheduleList().apply {
            forEach {
                if (it.id == scheduleBean.id) {
                    it.date = scheduleBean.date
                    it.id = scheduleBean.id
                    it.content = scheduleBean.content
                    it.beginYear = scheduleBean.beginYear
                    it.beginMonth = scheduleBean.beginMonth
                    it.beginDay = scheduleBean.beginDay
                    it.beginHour = scheduleBean.beginHour
                    it.beginMinute = scheduleBean.beginMinute
                    it.endYear = scheduleBean.endYear
                    it.endMonth = scheduleBean.endMonth
                    it.endDay = scheduleBean.endDay
                    it.endHour = scheduleBean.endHour
                    it.endMinute = scheduleBean.endMinute
                    it.remindList = scheduleBean.remindList
                    it.repeatSetting = scheduleBean.repeatSetting
                    it.categoryId = scheduleBean.categoryId
                    it.remarksString = scheduleBean.remarksString
                    it.isDone = scheduleBean.isDone
                }
            }
            saveSchedules(this)
        }
    }

}
