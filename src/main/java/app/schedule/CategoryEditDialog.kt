package app.schedule

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import com.quamerel.settings.TimerItem
import com.zj.clear.speedrun.R

/**
 * Renames a custom category in the add dialog's form: the input starts with the current name, and
 * on submit the item itself gets the new name and is handed to the listener with its id unchanged.
 */
class CategoryEditDialog(activity: Activity, private val item: TimerItem?) : CategoryInputDialog(activity) {

    interface CategorySavedListener {
        fun onSaved(item: TimerItem)
    }

    fun setListener(listener: CategorySavedListener?) {
        setListener(object : CategoryListener {
            override fun onConfirm(category: String) {
                // With no item, submitting notifies nothing.
                item?.let {
                    // The item is renamed in place, so anyone holding the same object sees the new
                    // name before onSaved runs.
                    it.data = category
                    listener?.onSaved(it)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so the form's views exist first.
        findViewById<EditText>(R.id.custom_category_input_nickname).setText(item?.data ?: "")
    }
}
