package app.web.launch

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.util2.StatusBarUtils
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
class AgreementWebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_agreement_web
    }

    override fun initViews() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData(savedInstanceState: Bundle?) {
        // Pads the top bar by the status bar height so the title stays below the status bar.
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)
        // Without a "title" extra, the title view shows no text.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links inside the page open in this screen, not in a browser.
        webView.webViewClient = WebViewClient()
        // Without a "url" extra nothing is loaded, and the page stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
