/*
 * Runs a four-row progress screen paced by a fixed timer. Tapping tv_yjjs starts a Lottie
 * animation and an 800 ms interval, and some ticks swap a row's spinner for its done icon.
 * Completion marks the last row, stores the time under "speed_time" and opens ResultActivity with
 * from_statu 3. startProgress sets timerDisposable and onPause disposes it and finishes, so
 * leaving mid-run cancels the rest.
 */
package com.elviria.zzzhhsnm.boost

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.invokeCallbackSafe
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import com.airbnb.lottie.LottieAnimationView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

@SuppressLint("NonConstantResourceId", "CheckResult")
class ScanProgressActivity : BaseActivity() {
    var timerDisposable: Disposable? = null

    /**
     * l is the tick index from 0 to 8. Ticks 2, 4 and 6 arrive at 2400, 4000 and 5600 ms and
     * complete rows 0, 1 and 2, and the other ticks change nothing. Row 3 is completed in
     * onProgressFinished.
     */
    private fun onTick(l: Long?) {
        if (l == 2L) {
            findViewById<ImageView>(R.id.iv_progress_complate_0).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar_0).visibility = View.GONE
        } else if (l == 4L) {
            findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
        } else if (l == 6L) {
            findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
        }
    }

    private fun onProgressFinished() {
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav_clear).cancelAnimation()
        // Saved as epoch milliseconds at the moment the run completes.
        PrefUtils.put("speed_time", System.currentTimeMillis())
        goToResult()
    }


    override fun initViews() {
    }

    override fun initData(bundle: Bundle?) {
        // Both flags are set to true whenever this screen initialises its data, before any user
        // action.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst1", true)
        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        //设置深色文字
        StatusBarUtils.setLightStatusBar(this, false)

        ViewClicks.onClickDebounced(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClicks.ClickListener {
            override fun perform() {
                finish()
            }

        })
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_yjjs), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    startProgress()
                    // The button is hidden right after starting, so the run can't be started again
                    // from it.
                    findViewById<TextView>(R.id.tv_yjjs).visibility = View.GONE
                }

            }

        })

        // Before the first tap only the static image shows; startProgress swaps it for the
        // animated view.
        findViewById<ImageView>(R.id.lav_def_clear).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_clear).visibility = View.GONE
    }

    fun startProgress() {
        findViewById<ImageView>(R.id.lav_def_clear).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lav_clear).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_clear).playAnimation()
        // Every row is reset to spinner shown and done icon hidden, so each run starts from the
        // same state whatever the layout declared.
        findViewById<ImageView>(R.id.iv_progress_complate_0).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar_0).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.VISIBLE
        // Emits 0 through 8, the first after 800 ms and then every 800 ms, and completes right
        // after the last tick, at about 7200 ms. The interval runs on a background scheduler, so
        // observeOn moves onTick and onProgressFinished to the main thread, where views may be
        // changed.
        timerDisposable = Flowable.intervalRange(0, 9, 800, 800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    onTick(it)
                }
                .doOnComplete {
                    onProgressFinished()
                }
                .subscribe()
    }

    fun goToResult() {
        startActivity<ResultActivity>("from_statu" to 3)
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_scan_progress

    override fun onPause() {
        super.onPause()
        // Disposing stops pending ticks, so onProgressFinished can't run after the screen leaves.
        // The finish in goToResult also passes through here, with a timer that has already
        // completed.
        timerDisposable?.dispose()
        finish()
    }
}
