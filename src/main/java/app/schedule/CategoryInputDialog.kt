/*
 * Shows a centered, non-cancellable dialog for entering a category name and hands the trimmed text
 * to a CategoryListener. setupViews wires the field, its length counter and both buttons: a
 * TextWatcher strips spaces while the user types and updates the counter, and ClickListener reads
 * the field on submit. Set the listener before the user submits; a non-empty submit closes the
 * dialog even without one.
 */
package app.schedule

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.common.util.ToastUtils
import app.util.prepareViewGroup
import com.zj.clear.speedrun.R

/**
 * The context must be non-null, or the !! throws. Because onCreate casts it, it must also be an
 * Activity.
 */
open class CategoryInputDialog(private var context: Context?) : Dialog(context!!, R.style.FullDialogTheme) {

    private var listener: CategoryListener? = null
    private var editText: EditText? = null
    private var countView: TextView? = null

    interface CategoryListener {
        fun onConfirm(category: String)
    }

    fun getListener(): CategoryListener? = listener

    fun setListener(listener: CategoryListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_category_input)
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        val window = window
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        setupViews()

        val customCategoryInput = findViewById<FrameLayout>(R.id.fy_custom_category)
        prepareViewGroup(context as Activity, customCategoryInput, 1)
    }

    private fun setupViews() {
        editText = findViewById<EditText>(R.id.custom_category_input_nickname)
        countView = findViewById<TextView>(R.id.custom_category_input_nickname_count)
        findViewById<View>(R.id.custom_category_input_cancel).setOnClickListener(ClickListener())
        findViewById<View>(R.id.custom_category_input_submit).setOnClickListener(ClickListener())
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().contains(" ")) {
                    // strip all spaces from the input
                    val parts = s?.toString()?.split(" ")
                    val joined = StringBuffer()
                    for (i in 0 until parts!!.size) {
                        joined.append(parts[i])
                    }
                    // setText re-enters this watcher, and the second pass finds no space, so it
                    // stops after one extra call. Example: "a b" splits into ["a","b"] and becomes
                    // "ab".
                    editText?.setText(joined.toString())
                    // The cursor is put back at the offset where the edit began.
                    editText?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 10, so "abc" gives "3/10". This watcher only
                // displays the count and cuts nothing.
                countView?.text = s.toString().length.toString() + "/10"
            }
        })
    }

    inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.custom_category_input_cancel -> dismiss()
                R.id.custom_category_input_submit -> {
                    // Leading and trailing whitespace is trimmed, so an input of only whitespace
                    // counts as empty and shows a prompt toast instead of closing.
                    val category = findViewById<EditText>(R.id.custom_category_input_nickname).text.toString().trim()
                    if (!TextUtils.isEmpty(category)) {
                        // With no listener set, the name is dropped but the dialog still closes.
                        listener?.onConfirm(category)
                        dismiss()
                    } else {
                        ToastUtils.show("请输入类别")
                    }
                }
            }
        }
    }
}
