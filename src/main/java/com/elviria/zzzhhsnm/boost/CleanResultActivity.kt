package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.dialog.TimePickDialog
import app.ext.functions.invokeCallbackSafe
import app.ext.functions.invokeOnActivity
import app.ext.functions.prepareViewGroup

import com.elviria.zzzhhsnm.base.BaseActivity
import com.chartkit.view.line.LineChartView
import com.appmodel.bean.AutoCleanTimeEvent
import com.zj.clear.speedrun.R

import app.format.size.SizeFormatter
import app.chart.data.model.ChartEntry
import app.common.utils.ClickHelper
import app.common.utils.DateUtils
import app.common.utils.Prefs
import app.common.utils.StorageStats
import app.common.utils.WindowHelper

import org.greenrobot.eventbus.EventBus

import java.math.BigDecimal

/**
 * Screen showing today's cleaned total, a five-day cleaned chart and three category sizes drawn as
 * bars scaled to the largest one.
 */
class CleanResultActivity : BaseActivity(), View.OnClickListener {
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = 2131427373

    override fun initViews() {
        // The largest category is the 100% reference, so the biggest bar is always full. Sizes 2,
        // 4 and 8 give bars of 25, 50 and 100. If all three are 0, the Double division is 0/0 =
        // NaN and toInt() turns it into 0, so every bar is empty rather than crashing.
        val maxSize = max3(
            StorageStats.categorySize(0),
            StorageStats.categorySize(1),
            StorageStats.categorySize(2)
        )
        findCachedViewById<ProgressBar>(R.id.pb_system)
            .setProgress(((StorageStats.categorySize(0) / maxSize) * 100).toInt())
        findCachedViewById<ProgressBar>(R.id.pb_install_package)
            .setProgress(((StorageStats.categorySize(1) / maxSize) * 100).toInt())
        findCachedViewById<ProgressBar>(R.id.pb_memory)
            .setProgress(((StorageStats.categorySize(2) / maxSize) * 100).toInt())
        buildLineChartData()
        // The number and its unit come from the same value for today (index 0) and are split
        // across two views, so both must read the same day.
        findCachedViewById<AppCompatTextView>(R.id.number).text =
            SizeFormatter.formatNumber(StorageStats.dailyCleaned(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.tv_unit).text =
            SizeFormatter.formatUnit(StorageStats.dailyCleaned(0).toLong())
        // The label is today's date followed by the same total that is split into number and unit
        // above.
        findCachedViewById<AppCompatTextView>(R.id.tv_clean_number).text =
            DateUtils.getBeforeDayMd(0, "MM月dd日") +
                "累计释放：" +
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.system_number).text =
            SizeFormatter.formetFileSize(StorageStats.categorySize(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.install_package_number).text =
            SizeFormatter.formetFileSize(StorageStats.categorySize(1).toLong())
        findCachedViewById<AppCompatTextView>(R.id.memory_number).text =
            SizeFormatter.formetFileSize(StorageStats.categorySize(2).toLong())
    }

    override fun initData(savedInstanceState: Bundle?) {
        WindowHelper.fitTopBar(this, findCachedViewById<RelativeLayout>(R.id.rl_waste))
        prepareViewGroup(this, findCachedViewById<FrameLayout>(R.id.fy_auto_clean), 1)
        bindClickListeners()
    }

    /**
     * Entries are added from four days ago to today, so index 4 is the oldest and the chart reads
     * left to right in time order. Changing the order flips the x-axis.
     */
    fun buildLineChartData() {
        val entries = ArrayList<ChartEntry>()
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(4, "MM-dd"),
                BigDecimal(StorageStats.dailyCleaned(4).toDouble()),
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(4).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(3, "MM-dd"),
                BigDecimal(StorageStats.dailyCleaned(3).toDouble()),
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(3).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(2, "MM-dd"),
                BigDecimal(StorageStats.dailyCleaned(2).toDouble()),
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(2).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(1, "MM-dd"),
                BigDecimal(StorageStats.dailyCleaned(1).toDouble()),
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(1).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(0, "MM-dd"),
                BigDecimal(StorageStats.dailyCleaned(0).toDouble()),
                SizeFormatter.formetFileSize(StorageStats.dailyCleaned(0).toLong())
            )
        )
        // The whole list is assigned at once, so a rerun of initViews replaces the chart data
        // instead of appending to it.
        findCachedViewById<LineChartView>(R.id.lineChartView).mData = entries
    }

    fun bindClickListeners() {
        ClickHelper.bindClick(
            findCachedViewById<ImageView>(R.id.im_finish),
            callback = ClickHelper.ClickCallback {
                onBackPressed()
            }
        )
        ClickHelper.bindClick(
            findCachedViewById<AppCompatImageView>(R.id.im_setting),
            callback = ClickHelper.ClickCallback {
                invokeCallbackSafe(this) {
                    showAutoCleanDialog()
                }
            }
        )
    }

    fun showAutoCleanDialog() {
        val dialog = TimePickDialog(this)
        dialog.setClickListener(object : TimePickDialog.TimeSelectListener {
            override fun onTimeSelected(timeMills: Long) {
                invokeOnActivity(this@CleanResultActivity) {
                    // The chosen time is always saved. Listeners are only notified when auto-clean
                    // is already switched on; otherwise the saved time is simply read later.
                    Prefs.put("autoCleanTime", timeMills)
                    if (Prefs.getBoolean("autoCleanIsOpen")) {
                        EventBus.getDefault().post(AutoCleanTimeEvent(time = timeMills))
                    }
                }
            }
        })
        dialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused instance gets fresh stats by rerunning initViews. initData is not rerun, so the
        // click bindings made there are not added twice.
        initViews()
    }

    // Looks a view up once and keeps it by id for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedViewById(id: Int): T {
        // An id that is not found is not cached, so it is looked up again on the next call. The
        // cast is unchecked, so asking for the wrong view type fails at the caller rather than
        // here.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Strict comparisons mean a tie keeps the earlier argument, and a NaN argument never replaces
     * the current maximum.
     */
    fun max3(first: Double, second: Double, third: Double): Double {
        var max = first
        if (second > max) {
            max = second
        }
        return if (third > max) third else max
    }
}
