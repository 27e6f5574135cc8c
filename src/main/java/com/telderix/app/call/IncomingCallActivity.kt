/*
 * Shows a full-screen incoming call built from the intent: caller name and number, an optional
 * style image, and optional vibration and ringtone. initData reads the extras and starts vibration
 * and ringing only when their boolean flags are true. The refuse and accept buttons both just
 * finish the screen. onDestroy then cancels the vibrator and stops and releases the player, so
 * closing by either button ends the alerts.
 */
package com.telderix.app.call

import android.content.Context
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import java.io.IOException

class IncomingCallActivity : BaseActivity() {

    private var vibrator: Vibrator? = null
    private var mediaPlayer: MediaPlayer? = null

    override fun initViews() {}

    private fun onRefuseClick(view: View) {
        finish()
    }

    private fun onAcceptClick(view: View) {
        finish()
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_people).text = intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_number).text = intent.getStringExtra("number")
        val vibration = intent.getBooleanExtra("vibration", false)
        if (vibration) {
            startVibration()
        }
        val voice = intent.getBooleanExtra("voice", false)
        if (voice) {
            startRing()
        }
        // Styles 1 to 4 pick a full image; any other value leaves whatever image the layout sets.
        when (intent.getIntExtra("style", 0)) {
            1 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_full_1)
            2 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_full_2)
            3 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_full_3)
            4 -> findViewById<ImageView>(R.id.iv_style).setImageResource(R.mipmap.call_style_full_4)
        }
        findViewById<LinearLayout>(R.id.ll_call_refuse).setOnClickListener { onRefuseClick(it) }
        findViewById<LinearLayout>(R.id.ll_call_accept).setOnClickListener { onAcceptClick(it) }
    }

    override fun getLayoutId(): Int = R.layout.activity_incoming_call

    private val isRinging: Boolean
        get() = if (mediaPlayer == null || !mediaPlayer!!.isPlaying) {
            false
        } else {
            true
        }

    private fun startRing() {
        try {
            val afd = assets.openFd("ring.aac")
            mediaPlayer = MediaPlayer()
            // use closes the asset descriptor once the source is set; the offset and length point
            // the player at just that asset's byte range.
            afd.use { mediaPlayer!!.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            // prepare blocks until the player is ready. An IOException from opening, setting or
            // preparing is only printed, and the call then has no sound.
            mediaPlayer!!.prepare()
            mediaPlayer!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun pauseRing() {
        if (!isRinging) return
        mediaPlayer?.pause()
    }

    private fun startVibration() {
        if (vibrator == null) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
        if (vibrator!!.hasVibrator()) {
            // The entries alternate off and on times in milliseconds: 100 off, 200 on, 100 off,
            // 200 on.
            var pattern = LongArray(4)
            pattern[0] = 100
            pattern[1] = 200
            pattern[2] = 100
            pattern[3] = 200
            // Repeats from index 0 until cancelled
            vibrator?.vibrate(pattern,  0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The repeating pattern would otherwise keep running after the screen is gone, so it is
        // cancelled here.
        if (vibrator != null) {
            vibrator!!.cancel()
            vibrator = null
        }
        // The player is paused while it is playing; any player is then released and dropped.
        if (isRinging) {
            pauseRing()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
