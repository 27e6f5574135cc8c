/*
 * Collects a feedback text and an 11-character phone number, lets the user pick a category in a
 * radio group, and submits them through the view model. initData wires all listeners. The radio
 * listener keeps the feedbackType field current, and the commit click reads that field when it
 * builds the FeedbackRequest. The view model's result LiveData, observed in initObservers, shows a
 * message and then closes the screen. The contact dialog is built once and reused.
 */
package com.elviria.zzzhhsnm.info

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import app.common.util.AppInfo
import app.common.util.ToastUtils
import app.util.isValidPhone
import app.util2.StatusBarUtils
import com.elviria.zzzhhsnm.base.BaseVmActivity
import com.remote.model.FeedbackRequest
import com.presentation.viewmodel.FeedbackViewModel
import com.zj.clear.speedrun.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    /**
     * Category sent with the request. It starts at 1, the same value the rb_jy branch sets, so 1
     * is sent if the selection never changes; only the radio listener updates it.
     */
    var feedbackType = 1
    /**
     * Built on the first showContactDialog call and kept for reuse; null until then.
     */
    var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initViews() {
 
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel()
    }

    override fun initObservers() {
        // Every emitted message is shown as a toast and then the activity finishes, so the screen
        // closes whatever the message says.
        mViewModel.resultLiveData().observe(this, Observer { message: String ->
            ToastUtils.show(message)
            finish()
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        if (intent != null) {
            // This local value shadows the field. Extra 1001 picks the first title; any other
            // value, or a missing extra read as 0, picks the second. The submitted category is not
            // affected.
            val feedbackType = intent.getIntExtra("feedbackType", 0)
            if (feedbackType == 1001) {
                findViewById<TextView>(R.id.tv_title).setText("投诉举报")
            } else {
                findViewById<TextView>(R.id.tv_title).setText("意见反馈")
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { finish() })
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                // Only warns; input is not cut off. The toast repeats on every change while the
                // length stays at 200 or more, including a deletion from 250 to 249.
                if (findViewById<EditText>(R.id.et_idea).getText().length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(PhoneTextWatcher())
        // Each branch sets the category and recolours all four buttons so only the checked one
        // uses the selected colour. An id not listed leaves both untouched.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<TextView>(R.id.rb_jy).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_ts).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_gz).setTextColor(resources.getColor(R.color.feedback_type_selected))
                    findViewById<TextView>(R.id.rb_qt).setTextColor(resources.getColor(R.color.feedback_type_normal))
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<TextView>(R.id.rb_jy).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_ts).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_gz).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_qt).setTextColor(resources.getColor(R.color.feedback_type_selected))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<TextView>(R.id.rb_jy).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_ts).setTextColor(resources.getColor(R.color.feedback_type_selected))
                    findViewById<TextView>(R.id.rb_gz).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_qt).setTextColor(resources.getColor(R.color.feedback_type_normal))
                }
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<TextView>(R.id.rb_jy).setTextColor(resources.getColor(R.color.feedback_type_selected))
                    findViewById<TextView>(R.id.rb_ts).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_gz).setTextColor(resources.getColor(R.color.feedback_type_normal))
                    findViewById<TextView>(R.id.rb_qt).setTextColor(resources.getColor(R.color.feedback_type_normal))
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener { finish() })
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(View.OnClickListener {
            // The phone must be exactly 11 characters and pass isValidPhone. For example, a
            // 10-digit entry shows the error and returns before anything is sent.
            if ((findViewById<EditText>(R.id.et_phone)
                    .getText().toString().length != 11)||!isValidPhone(findViewById<EditText>(R.id.et_phone)
                    .getText().toString())
            ) {
                ToastUtils.show("请输入正确的手机号码")
                return@OnClickListener
            }
            // trim { it <= ' ' } strips leading and trailing spaces and control characters, so
            // content made only of spaces or newlines counts as blank.
            if (findViewById<EditText>(R.id.et_idea)
                    .getText().toString().trim { it <= ' ' }.isBlank() || findViewById<EditText>(R.id.et_phone)
                    .getText().toString().trim { it <= ' ' }.isBlank() || (findViewById<EditText>(R.id.et_phone)
                    .getText().toString().length != 11)) {
                ToastUtils.show("反馈内容或者联系人不能为空")
                return@OnClickListener
            }
            // appSource is fixed, version and device id come from AppInfo, content and phone are
            // trimmed as in the check above, and the category is whatever the radio listener last
            // set.
            val feedbackRequest = FeedbackRequest()
            feedbackRequest.appSource="spql"
            feedbackRequest.appVersion=(AppInfo.versionName())
            feedbackRequest.deviceId=(AppInfo.deviceId())
            feedbackRequest.content =
                findViewById<EditText>(R.id.et_idea).getText().toString().trim { it <= ' ' }
            feedbackRequest.contactInformation =
                findViewById<EditText>(R.id.et_phone).getText().toString().trim { it <= ' ' }
            feedbackRequest.feedbackType =(feedbackType)
            // The outcome arrives through resultLiveData, handled in initObservers.
            mViewModel.submitFeedback(feedbackRequest)
        })
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener(View.OnClickListener { showContactDialog() })
    }

    fun showContactDialog() {
        // The Dialog is created once. Later calls reuse it but set its content view and both click
        // listeners again before showing.
        if (dialog == null) {
            dialog = Dialog(this, R.style.ContactDialogTheme)
        }
        dialog!!.setContentView(R.layout.dialog_contact)
        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener(View.OnClickListener {
            dialog!!.dismiss()
        })
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener(View.OnClickListener {
            // Puts a fixed string on the clipboard and confirms with a toast built on the
            // application context; the dialog stays open.
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

            // 将文本内容放到系统剪贴板里。
            val clipData = ClipData.newPlainText("Label", "123456789")
            cm.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        })
        // Touching outside or pressing close dismisses the dialog without clearing the field, so
        // the next call shows the same instance.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
