/*
 * Edits a short remark and returns it to the caller under "remarkString". start stores the initial
 * text in the companion before launching, initData fills the EditText from it, and a TextWatcher
 * keeps an "n/30" counter in step with the input. The cancel button and the system back key leave
 * without setting a result. The debounced confirm button sets RESULT_OK with whatever text is
 * currently in the field.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

class RemarksActivity : BaseActivity() {

    companion object {
        /**
         * Read only in initData, so the field is refilled from it whenever the page is set up;
         * edits are never written back here.
         */
        private var remarks = ""
        fun start(activity: Activity, requestCode: Int, remarks: String) {
            this.remarks = remarks
            activity.startActivityForResult(Intent(activity, RemarksActivity::class.java), requestCode)
        }
    }

    override fun initViews() {
        val frameLayout = findViewById<FrameLayout>(R.id.remarks_setting_ad_frame)
        prepareViewGroup(this, frameLayout)
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.remarks_setting_rl_top))
        StatusBarUtils.setLightStatusBar(this, true)

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarks)
        // The counter starts at the initial length over 30; for example, a 12-character remark
        // shows 12/30.
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${remarks.length}/30"

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener {
            finish()
        }
        ViewClicks.onClickDebounced(findViewById(R.id.remarks_setting_right_title), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@RemarksActivity) {
                    val intent = Intent()
                    intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        })

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so the counter follows the current length, including
                // after deletions.
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${s?.length}/30"
            }
        })
    }

    override fun onBackPressed() {
        // No setResult happens on this path, so the caller receives the default cancelled result
        // and no remark.
        super.onBackPressed()
        finish()
    }

    override fun getLayoutId() = R.layout.activity_remarks_setting
}
