/*
 * Shows a full-width input dialog that collects either a caller name or a caller number and hands
 * the text to an InputListener on confirm. setupViews configures the single EditText for the
 * chosen inputMode, strips spaces as they are typed, and wires debounced confirm and cancel
 * clicks. The listener is optional and is set through setInputListener before the user confirms.
 */
package app.timer

import android.app.Activity
import android.animation.AnimatorSet
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.dialog.BaseDialog
import app.common.util.ToastUtils
import app.util.prepareViewGroup
import app.util2.ViewClicks
import com.zj.clear.speedrun.R

class InputDialog(
    private val activity: Activity,
    /** 输入模式，0: 来电人, 1: 来电号码 */
    private val inputMode: Int
) : BaseDialog(activity) {

    interface InputListener {
        fun onInputConfirmed(input: String)
    }

    private var listener: InputListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_timeline_d

    override fun setupViews() {

        prepareViewGroup(activity, findViewById<FrameLayout>(R.id.fl_a_container), 1)

        // Mode 0 allows up to 8 characters of plain text, mode 1 up to 11 characters on a number
        // keypad; any other mode leaves the layout's own label, hint and input settings.
        when (inputMode) {
            0 -> {
                findViewById<TextView>(R.id.tv_input).text = "来电人"
                findViewById<EditText>(R.id.et_name).hint = "请输入来电人"
                findViewById<EditText>(R.id.et_name).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(8)))
                findViewById<EditText>(R.id.et_name).inputType = InputType.TYPE_CLASS_TEXT
            }
            1 -> {
                findViewById<TextView>(R.id.tv_input).text = "来电号码"
                findViewById<EditText>(R.id.et_name).hint = "请输入来电号码"
                findViewById<EditText>(R.id.et_name).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(11)))
                findViewById<EditText>(R.id.et_name).inputType = InputType.TYPE_CLASS_NUMBER
            }
        }

        findViewById<EditText>(R.id.et_name)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Removing spaces calls setText, which re-enters this callback, but the new text has
            // no spaces so it stops after one pass; e.g. typing a space after "ab" gives start 2,
            // the text resets to "ab" and the cursor goes to 2.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 去掉输入中的空格
                if (s.toString().contains(" ")) {
                    val list = s?.toString()?.split(" ")
                    val stringBuilder = StringBuilder()
                    list?.forEach {
                        stringBuilder.append(it)
                    }
                    findViewById<EditText>(R.id.et_name)?.setText(stringBuilder.toString())
                    findViewById<EditText>(R.id.et_name)?.setSelection(start)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_sure)) {
            val msg = findViewById<EditText>(R.id.et_name).text.toString()
            // The empty check only blocks modes 0 and 1; for any other mode an empty string still
            // reaches the listener.
            if (msg.isEmpty()) {
                when (inputMode) {
                    0 -> {
                        ToastUtils.show("请输入来电人!")
                        return@onClickDebounced
                    }
                    1 -> {
                        ToastUtils.show("请输入来电号码!")
                        return@onClickDebounced
                    }
                }
            }
            // With no listener set, the dialog still closes and the text is discarded.
            listener?.onInputConfirmed(findViewById<EditText>(R.id.et_name).text.toString())
            dismiss()
        }

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    fun setInputListener(listener: InputListener?) {
        this.listener = listener
    }

    override fun getShowAnimator(): AnimatorSet? = null

    override fun getDismissAnimator(): AnimatorSet? = null

    override fun getWidthRatio(): Float = 1f
}
