/*
 * Shows a first-run agreement dialog that the user cannot dismiss. Its body text links to the
 * privacy policy and user agreement pages, and its two buttons report the user's choice to an
 * AgreementListener. The companion show() builds the dialog, attaches the listener and owner
 * activity, then shows it. onCreate styles the window and calls setupAgreementText, which builds
 * the linked text and wires the buttons. Tapping a link records a click flag in PrefUtils before
 * opening the page. Agreeing notifies the listener and dismisses; declining only notifies, and
 * Back finishes the owning activity.
 */
package app.dialog.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.util2.PrefUtils
import app.web.launch.AgreementWebLauncher
import com.airbnb.lottie.LottieAnimationView
import com.richtext.span.SpannableBuilder
import com.zj.clear.speedrun.R

class AgreementDialog(context: Context) : Dialog(context) {

    /**
     * Both link openers set the same agreementDialogIsClick flag to true before launching the web
     * page, so the flag records that either document was opened.
     */
    object AgreementLinks {
        fun openUserAgreement(context: Context) {
            PrefUtils.put("agreementDialogIsClick", true)
            AgreementWebLauncher.open(context, "user_agreement", "用户协议", 1)
        }

        fun openPrivacyPolicy(context: Context) {
            PrefUtils.put("agreementDialogIsClick", true)
            AgreementWebLauncher.open(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    interface AgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * Must be set before either button is tapped, because both click handlers dereference it with
     * !!.
     */
    private var listener: AgreementListener? = null

    fun setListener(listener: AgreementListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * A null activity skips everything, so nothing is shown; otherwise the activity becomes
         * the owner that onKeyDown finishes on Back.
         */
        fun show(activity: Activity?, listener: AgreementListener?) {
            val dialog = activity?.let { AgreementDialog(it) }
            dialog?.let {
                it.setListener(listener)
                it.ownerActivity = activity!!
                it.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        // A transparent window background plus MATCH_PARENT width and WRAP_CONTENT height lets the
        // layout's own shape span the screen width.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupAgreementText()
    }

    private fun setupAgreementText() {
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight stops a tapped link from flashing a coloured background.
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val title = "欢迎使用" + context.getString(R.string.app_name)
        tvTitle.text = title
        val builder = SpannableBuilder.with(findViewById(R.id.tv_agreement))
        builder.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，" + context.getString(R.string.app_name) + "为实用工具类APP，基本功能服务为“垃圾清理、文件管理”。")
        builder.append("\n\n在您使用我们产品前，请仔细阅读")
        builder.append("《隐私政策》")
        builder.setColor(Color.parseColor("#48C9E6"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openPrivacyPolicy(context)
            }

            // Replaces the span's default link colour with a fixed blue and keeps the underline;
            // the second link draws the same way.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#298EE7")
                ds.isUnderlineText = true
            }
        })
        builder.append("和")
        builder.append("《用户服务协议》")
        builder.setColor(Color.parseColor("#48C9E6"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AgreementLinks.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#298EE7")
                ds.isUnderlineText = true
            }
        })
        builder.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        builder.create()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(View.OnClickListener { onCancelClick() })
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener(View.OnClickListener { onAgreeClick() })
    }

    /**
     * Declining leaves the dialog open; closing it is left to the listener.
     */
    private fun onCancelClick() {
        listener!!.onDisagree()
    }

    private fun onAgreeClick() {
        listener!!.onAgree()
        dismiss()
    }

    // Consumes every key; back closes the owning activity instead of the dialog
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }
}
