/*
 * Shows used versus total space on the data partition, then plays a timed scan animation over four
 * category rows before letting the user open them. initData fills in the storage figures and calls
 * startScan. Its Flowable emits steps 0 to 4 from an io thread with pauses between them, and each
 * step is handled on the main thread to tick one row. On completion the rows are enabled and
 * bindCategoryClicks attaches their listeners, so the rows stay inert until the sequence ends.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.prepareViewGroup
import com.example.widget.SizeTextView
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import org.jetbrains.anko.startActivity

class ScanProgressActivity2 : BaseActivity() {
    /**
     * Subscription from startScan. It is disposed on Back and in onDestroy so that no step touches
     * views after the screen closes; a second dispose call does nothing more.
     */
    private var scanDisposable: Disposable? = null
    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        PrefUtils.putBoolean("isFirst", true)

        val searchView = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarUtils.padViewForStatusBar(this, searchView)
        StatusBarUtils.setLightStatusBar(this, false)

        ViewClicks.onClickDebounced(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_stop), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })
        // All four rows start disabled and are enabled only in the completion handler of
        // startScan.
        findViewById<LinearLayout>(R.id.ll_bdcs).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_azb).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_sptp).setEnabled(false)
        findViewById<LinearLayout>(R.id.ll_ypwj).setEnabled(false)
        // Total size in bytes as a Float; it is divided by 1024^3 only when formatted below.
        val resultSum: Float =getTotalBytes() * 1.0f
        // Used space in GiB: for example, 64 GiB total with 16 GiB free gives 48.0.
        val resultUse: Float = (getTotalBytes() - getAvailableBytes()) * 1.0f /(1024*1024*1024)
        // Percentage used, truncated by toInt: 48 GiB used of 64 GiB gives 0.75 × 100 = 75. Each
        // getTotalBytes call here queries StatFs again.
        findViewById<SizeTextView>(R.id.tv_opt_score).setText("${((getTotalBytes() - getAvailableBytes()) * 1.0f/ getTotalBytes()*1.0f *100).toInt()}")
        findViewById<TextView>(R.id.tv_av_tot_memory).setText("已用/共：${DecimalFormat("#.0").format(resultUse)}GB/${DecimalFormat("#.0").format(resultSum/(1024*1024*1024))}GB")
        startScan()
        prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a))

    }


    override fun getLayoutId() = R.layout.activity_scan_progress2
    override fun onBackPressed() {
        scanDisposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        scanDisposable?.dispose()
    }
    /**
     * Free bytes usable on the data partition: available blocks times block size. Both values are
     * widened to Long before multiplying, because 16,000,000 blocks × 4096 bytes is about 65.5
     * billion, which is beyond the Int range.
     */
    fun getAvailableBytes(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        return availableBlocks * blockSize
    }

    /**
     * Total size of the data partition, computed the same way from the full block count.
     */
    fun getTotalBytes(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val blockCount = stat.blockCount.toLong()
        return blockCount * blockSize
    }
    /**
     * Attaches debounced click handlers to three of the rows. It runs only from the completion
     * handler, after the rows are enabled, and ll_bdcs gets no listener here.
     */
    fun bindCategoryClicks() {
        ViewClicks.onClickDebounced(findViewById<LinearLayout>(R.id.ll_azb), object : ViewClicks.ClickListener {
            override fun perform() {
                startActivity<ApkCleanActivity>()
            }
        })
        ViewClicks.onClickDebounced(findViewById<LinearLayout>(R.id.ll_sptp), object : ViewClicks.ClickListener {
            override fun perform() {
                startActivity<MediaCleanActivity>("file_type" to 1)
            }
        })


        ViewClicks.onClickDebounced(findViewById<LinearLayout>(R.id.ll_ypwj), object : ViewClicks.ClickListener {
            override fun perform() {
                startActivity<SelectableFileActivity>()
            }
        })
    }

    /**
     * Emits steps 0 to 4 with pauses of 1 s, 1 s, 1 s, 50 ms and 1 s, so the sequence takes about
     * 4.05 s. Interrupted sleeps are swallowed, so the remaining steps are still emitted.
     * subscribe() with no arguments requests without bound, so the ERROR strategy does not trigger
     * for these five items.
     */
    fun startScan() {
        scanDisposable= Flowable.create<Int>({
            it.onNext(0)
            try {
                Thread.sleep(1000)
            } catch (ignored: java.lang.Exception) {
            }
            it.onNext(1)
            try {
                Thread.sleep(1000)
            } catch (ignored: java.lang.Exception) {
            }
            it.onNext(2)
            try {
                Thread.sleep(1000)
            } catch (ignored: java.lang.Exception) {
            }
            it.onNext(3)
            try {
                Thread.sleep(50)
            } catch (ignored: java.lang.Exception) {
            }
            it.onNext(4)
            try {
                Thread.sleep(1000)
            } catch (ignored: java.lang.Exception) {
            }
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext({
                // Step n marks scan row n - 1 as finished
                when (it) {
                    // Step 0 matches no branch, so the first row keeps its progress bar for the
                    // first second.
                    1 -> {
                        findViewById<TextView>(R.id.tv_progress_name_0).setText("扫描完成")
                        findViewById<ImageView>(R.id.iv_progress_complate_0).setVisibility(View.VISIBLE)
                        findViewById<ProgressBar>(R.id.progressbar_0).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.iv_next_0).setVisibility(View.GONE)
                    }

                    2 -> {
                        findViewById<TextView>(R.id.tv_progress_name_1).setText("扫描完成")
                        findViewById<ImageView>(R.id.iv_progress_complate_1).setVisibility(View.VISIBLE)
                        findViewById<ProgressBar>(R.id.progressbar_1).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.iv_next_1).setVisibility(View.GONE)
                    }
                    3 -> {
                        findViewById<TextView>(R.id.tv_progress_name_2).setText("扫描完成")
                        findViewById<ImageView>(R.id.iv_progress_complate_2).setVisibility(View.VISIBLE)
                        findViewById<ProgressBar>(R.id.progressbar_2).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.iv_next_2).setVisibility(View.GONE)
                    }

                    4 -> {
                        findViewById<TextView>(R.id.tv_progress_name_3).setText("扫描完成")
                        findViewById<ImageView>(R.id.iv_progress_complate_3).setVisibility(View.VISIBLE)
                        findViewById<ProgressBar>(R.id.progressbar_3).setVisibility(View.GONE)
                        findViewById<ImageView>(R.id.iv_next_3).setVisibility(View.GONE)
                    }
                }

            }).doOnComplete({
                // Runs on the main thread after step 4. The per-row completion ticks are hidden
                // again and the next arrows return for rows 1 to 3, while the arrow for row 0
                // stays hidden from step 1 on.
                findViewById<TextView>(R.id.tv_scan_state).setText("扫描完成")
                findViewById<TextView>(R.id.tv_stop).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_progress_complate_0).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_progress_complate_1).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_progress_complate_2).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_progress_complate_3).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.iv_next_1).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_next_2).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_next_3).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_azb).setEnabled(true)
                findViewById<LinearLayout>(R.id.ll_sptp).setEnabled(true)
                findViewById<LinearLayout>(R.id.ll_bdcs).setEnabled(true)
                findViewById<LinearLayout>(R.id.ll_ypwj).setEnabled(true)
                bindCategoryClicks()

            })
            .subscribe()
    }
}
