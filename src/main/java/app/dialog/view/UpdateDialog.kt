/*
 * Shows a dialog with the new version, its notes and an update button that opens downloadUrl
 * through a view intent. When mustUpdate is true, the cancel button is hidden and tapping update
 * leaves the dialog open.
 */
package app.dialog.view

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.dialog.BaseDialog
import com.zj.clear.speedrun.R

/**
 * Offers the new version: its number, its notes and a button that opens the download URL. A
 * mandatory update has no close button and stays open.
 */
class UpdateDialog(
    private val activity: Activity,
    private val newVersion: String,
    private val body: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$newVersion"
        findViewById<TextView>(R.id.tv_content).text = body
        // With mustUpdate true, cancel is gone, so its click listener below only matters for
        // optional updates.
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // The download page opens first. The dialog then closes only for an optional update, so a
        // mandatory one is still showing when the user comes back.
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) {
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }
}
