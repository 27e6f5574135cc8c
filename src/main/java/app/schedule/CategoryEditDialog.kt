package app.schedule

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.util.ToastUtils
import com.quamerel.settings.TimerItem
import com.zj.clear.speedrun.R

/**
 * Renames a custom category: the input starts with the current name, and on submit the item
 * itself gets the new name and is handed to the listener with its id unchanged.
 */
class CategoryEditDialog(activity: Activity, private val item: TimerItem?) : Dialog(activity, R.style.FullDialogTheme) {

    private var listener: CategorySavedListener? = null

    interface CategorySavedListener {
        fun onSaved(item: TimerItem)
    }

    fun setListener(listener: CategorySavedListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_category_input)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.attributes.gravity = Gravity.CENTER

        val editText = findViewById<EditText>(R.id.custom_category_input_nickname)
        val countView = findViewById<TextView>(R.id.custom_category_input_nickname_count)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                countView.text = s.toString().length.toString() + "/10"
            }
        })
        editText.setText(item?.data ?: "")
        findViewById<View>(R.id.custom_category_input_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.custom_category_input_submit).setOnClickListener {
            val category = editText.text.toString().replace(" ", "").trim()
            if (TextUtils.isEmpty(category)) {
                ToastUtils.show("请输入类别")
            } else if (item != null) {
                item.data = category
                listener?.onSaved(item)
                dismiss()
            } else {
                dismiss()
            }
        }
    }
}
