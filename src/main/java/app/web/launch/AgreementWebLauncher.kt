package app.web.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.util2.PrefUtils

/**
 * Opens a web page with a title in AgreementWebActivity. openAgreement and open read the URL that
 * the splash stored under the key (privacy_agreement, user_agreement, sdk_list_agreement,
 * detailed_list_agreement); from is 1 when opened from the agreement dialog.
 */
object AgreementWebLauncher {

    fun openUrl(activity: Activity, url: String, title: String) {
        // from is 0 because this is not the agreement dialog.
        start(activity, url, title, 0)
    }

    fun openAgreement(activity: Activity, key: String, title: String) {
        // If nothing is stored under key, the url extra is null and the page loads nothing.
        start(activity, PrefUtils.getString(key), title, 0)
    }

    fun open(context: Context, key: String, title: String, from: Int) {
        start(context, PrefUtils.getString(key), title, from)
    }

    /**
     * All three entry points go through here, so every launch sets the same three extras.
     */
    private fun start(context: Context, url: String?, title: String, from: Int) {
        val intent = Intent(context, AgreementWebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("from", from)
        context.startActivity(intent)
    }
}
