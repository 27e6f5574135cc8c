/*
 * Runs a timed clean screen: it counts a size figure down, then shows a completion state, then
 * moves on to JunkCleanActivity. initData reads the mode and the already formatted size from the
 * intent extras, then calls updateViews(false) to load the mode's Lottie assets and label. It then
 * starts SizeTextView's 3000 ms count between that size and "0". When the count ends, the listener
 * calls updateViews(true) to swap in the completion image and text. After another 1000 ms it opens
 * JunkCleanActivity with the same type and finishes. The back key is blocked, so this timed chain
 * is the only way off the screen.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.example.widget.SizeTextView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.util.prepareViewGroup
import org.jetbrains.anko.internals.AnkoInternals

class CleanProgressActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_cleanprogress

    override fun initViews() {

    }

    /**
     * Defaults to 1 when the extra is absent; 1, 2 and 3 each pick an asset folder in updateViews,
     * and any other value leaves the Lottie view and label as the layout sets them.
     */
    var type = 1
        private set
    /**
     * Holds the figure as text that FileCleanActivity has already formatted; it is shown as is and
     * never parsed here.
     */
    private var rubbishSize = "0"
    override fun initData(status: Bundle?) {
        type = intent.getIntExtra("type", 1)
        rubbishSize = intent.getStringExtra("rubbishNumber").toString()
        // The running state is set up first, so the animation and label are in place while the
        // number counts.
        updateViews(false)
        // The duration is set before animateNumber starts the count.
        findViewById<SizeTextView>(R.id.number).setDuration(3000)
        findViewById<SizeTextView>(R.id.number).animateNumber(rubbishSize,"0")
        // The end of the count drives the rest of the flow; nothing else moves this screen on.
        findViewById<SizeTextView>(R.id.number).setOnEndListener {
            updateViews(true)
            // The 1000 ms delay keeps the completion image and text on screen before the next
            // activity opens.
            Handler().postDelayed(
                {
                    // The same type is forwarded so JunkCleanActivity gets the mode this screen
                    // ran in; finishing takes this screen off the back stack.
                    AnkoInternals.internalStartActivity(this, JunkCleanActivity::class.java, arrayOf(Pair("type", type)))
                    this.finish() },  1000)
        }
    }

    /**
     * With full false the animation and type label are shown; with full true the completion image,
     * the result label and the final figure are shown.
     */
    private fun updateViews(full: Boolean)
    {
        if (!full)
        {
            findViewById<LottieAnimationView>(R.id.lottie_animation_view).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.im_complete).visibility = View.INVISIBLE
            when(type)
            {
                1->{
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setImageAssetsFolder("deep/images")
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setAnimation("deep/data.json")
                    findViewById<AppCompatTextView>(R.id.tv_type_name).text="正在清理垃圾中…"
                }
                2->{

                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setImageAssetsFolder("largefile/images")
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setAnimation("largefile/data.json")
                    findViewById<AppCompatTextView>(R.id.tv_type_name).text="正在清理垃圾中…"
                }
                3->{
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setImageAssetsFolder("installpackage/images")
                    findViewById<LottieAnimationView>(R.id.lottie_animation_view).setAnimation("installpackage/data.json")
                    findViewById<AppCompatTextView>(R.id.tv_type_name).text="正在清理安装包…"
                }
            }
        }else{
            findViewById<LottieAnimationView>(R.id.lottie_animation_view).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.im_complete).visibility = View.VISIBLE
            // Only type 3 gets the install-package wording; types 1, 2 and any other value share
            // the junk-file wording.
            if (type==3)
            {
                findViewById<AppCompatTextView>(R.id.tv_type_name).text="安装包被清理"
            }else{
                findViewById<AppCompatTextView>(R.id.tv_type_name).text="垃圾文件被清理"
            }
            // The full rubbishSize text is written back once the count has finished.
            findViewById<SizeTextView>(R.id.number).setText(rubbishSize)
        }


    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, not once, so the fl_g_a container is prepared again each
        // time the screen returns to view.
        prepareViewGroup(this,findViewById(R.id.fl_g_a),1)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The back key is swallowed while this screen is shown
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

}
