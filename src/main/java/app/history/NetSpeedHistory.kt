/*
 * Keeps up to 20 speed test records in PrefUtils as one Gson JSON list, newest first. addRecord
 * loads the list, prepends the new record and saves it. clearRecords stores an empty string, which
 * loadRecords reads back as an empty list.
 */
package app.history

import app.util2.PrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalnovex.app.speed.SpeedRecord

object NetSpeedHistory {
    fun addRecord(bean: SpeedRecord) {
        val records = loadRecords()
        // At 20 entries the last and oldest record is dropped before the new one goes to index 0.
        if (records.size >= 20) {
            records.removeAt(records.size - 1)
            records.add(0, bean)
        } else {
            records.add(0, bean)
        }
        PrefUtils.put("net_speed_history_list", Gson().toJson(records))
    }

    fun loadRecords(): MutableList<SpeedRecord> {
        val recordsList = PrefUtils.getString("net_speed_history_list")
        if (recordsList == null || recordsList.isEmpty()) {
            return ArrayList()
        }
        val records = Gson().fromJson<MutableList<SpeedRecord>>(recordsList, HistoryListType().type)
        return if (records == null || records.isEmpty()) {
            ArrayList()
        } else records
    }

    fun clearRecords() {
        PrefUtils.put("net_speed_history_list", "")
    }

    private class HistoryListType : TypeToken<MutableList<SpeedRecord>>()
}
