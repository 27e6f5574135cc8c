package app.notes.feature.notebook

import app.util2.PrefUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zj.clear.speedrun.R

/**
 * The notes, kept as a Gson list in the app's key-value store, in the order they were first saved.
 * A note is known by its order: saving one whose order is stored replaces it in place.
 */
object NotebookRepository {

    private const val KEY = "notebook_list"

    private val pictures = intArrayOf(
        R.drawable.notebook_picture_1,
        R.drawable.notebook_picture_2,
        R.drawable.notebook_picture_3,
        R.drawable.notebook_picture_4
    )

    fun notebooks(): List<NotebookBean> {
        val json = PrefUtils.getString(KEY)
        // Nothing stored yet gives an empty list.
        if (json.isNullOrEmpty()) return ArrayList()
        // The TypeToken keeps the element type, so Gson builds NotebookBeans rather than maps.
        return Gson().fromJson<MutableList<NotebookBean>>(json, NotebookListType().type) ?: ArrayList()
    }

    /** The drawable ids of the pictures a note can take. */
    fun ids(): IntArray? = pictures

    fun save(bean: NotebookBean) {
        val notebooks = notebooks().toMutableList()
        // Matched by order alone: a stored note with the same order, 0 included, is replaced in
        // place.
        val index = notebooks.indexOfFirst { it.order == bean.order }
        if (index >= 0) notebooks[index] = bean else notebooks.add(bean)
        PrefUtils.putString(KEY, Gson().toJson(notebooks))
    }

    fun delete(bean: NotebookBean) {
        // Removes every stored note with that order.
        PrefUtils.putString(KEY, Gson().toJson(notebooks().filter { it.order != bean.order }))
    }

    private class NotebookListType : TypeToken<MutableList<NotebookBean>>()
}
