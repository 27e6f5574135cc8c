/*
 * Shows a cleanup summary built from UsageStats figures: three category values become progress
 * bars scaled against the largest of them, and five daily totals feed a line chart. Today's total
 * is also shown as a number, a unit and a dated caption. initViews fills every figure and runs
 * again from onNewIntent, so the values are re-read on each call. initData pads the header for the
 * status bar and wires the close and settings buttons; the settings button opens a time picker
 * whose choice is saved to preferences and, when auto-clean is on, posted over EventBus.
 */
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
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup

import com.elviria.zzzhhsnm.base.BaseActivity
import com.chartkit.view.line.LineChartView
import com.appmodel.bean.AutoCleanTimeEvent
import com.zj.clear.speedrun.R

import app.format.size.SizeFormatter
import app.chart.data.model.ChartEntry
import app.util2.ViewClicks
import app.schedule.DateUtils
import app.util2.PrefUtils
import app.util2.UsageStats
import app.util2.StatusBarUtils

import org.greenrobot.eventbus.EventBus

import java.math.BigDecimal

class CleanResultActivity : BaseActivity(), View.OnClickListener {
    /**
     * Id-to-view map filled lazily by findCachedViewById; it lasts as long as the activity, so
     * running initViews again reuses the same view objects.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.activity_clean_result

    override fun initViews() {
        // Each bar is its category's percentage of the largest category, so the largest bar
        // reaches 100 whenever it is above zero: values 200, 500 and 1000 give 20, 50 and 100. If
        // all three are zero, each division yields NaN, which toInt turns into 0.
        val maxSize = max3(
            UsageStats.getCategoryValue(0),
            UsageStats.getCategoryValue(1),
            UsageStats.getCategoryValue(2)
        )
        findCachedViewById<ProgressBar>(R.id.pb_system)
            .setProgress(((UsageStats.getCategoryValue(0) / maxSize) * 100).toInt())
        findCachedViewById<ProgressBar>(R.id.pb_install_package)
            .setProgress(((UsageStats.getCategoryValue(1) / maxSize) * 100).toInt())
        findCachedViewById<ProgressBar>(R.id.pb_memory)
            .setProgress(((UsageStats.getCategoryValue(2) / maxSize) * 100).toInt())
        buildLineChartData()
        // Number and unit are formatted separately from the total at index 0, the same index the
        // chart uses for its last, current-day point.
        findCachedViewById<AppCompatTextView>(R.id.number).text =
            SizeFormatter.formatNumber(UsageStats.getTotalValue(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.tv_unit).text =
            SizeFormatter.formatUnit(UsageStats.getTotalValue(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.tv_clean_number).text =
            DateUtils.getBeforeDayMd(0, "MM月dd日") +
                "累计释放：" +
                SizeFormatter.formatSize(UsageStats.getTotalValue(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.system_number).text =
            SizeFormatter.formatSize(UsageStats.getCategoryValue(0).toLong())
        findCachedViewById<AppCompatTextView>(R.id.install_package_number).text =
            SizeFormatter.formatSize(UsageStats.getCategoryValue(1).toLong())
        findCachedViewById<AppCompatTextView>(R.id.memory_number).text =
            SizeFormatter.formatSize(UsageStats.getCategoryValue(2).toLong())
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findCachedViewById<RelativeLayout>(R.id.rl_waste))
        prepareViewGroup(this, findCachedViewById<FrameLayout>(R.id.fy_auto_clean), 1)
        bindClickListeners()
    }

    fun buildLineChartData() {
        // Points are added oldest first, from offset 4 to offset 0, and each getTotalValue index
        // matches the offset given to getBeforeDayMd, so each value and its label use the same
        // index. Each point carries the raw value as a BigDecimal and a formatted size string.
        val entries = ArrayList<ChartEntry>()
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(4, "MM-dd"),
                BigDecimal(UsageStats.getTotalValue(4)),
                SizeFormatter.formatSize(UsageStats.getTotalValue(4).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(3, "MM-dd"),
                BigDecimal(UsageStats.getTotalValue(3)),
                SizeFormatter.formatSize(UsageStats.getTotalValue(3).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(2, "MM-dd"),
                BigDecimal(UsageStats.getTotalValue(2)),
                SizeFormatter.formatSize(UsageStats.getTotalValue(2).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(1, "MM-dd"),
                BigDecimal(UsageStats.getTotalValue(1)),
                SizeFormatter.formatSize(UsageStats.getTotalValue(1).toLong())
            )
        )
        entries.add(
            ChartEntry(
                DateUtils.getBeforeDayMd(0, "MM-dd"),
                BigDecimal(UsageStats.getTotalValue(0)),
                SizeFormatter.formatSize(UsageStats.getTotalValue(0).toLong())
            )
        )
        // Replaces the chart data with the five points built above in a single assignment.
        findCachedViewById<LineChartView>(R.id.lineChartView).mData = entries
    }

    fun bindClickListeners() {
        // Both buttons use ViewClicks.onClickDebounced instead of the View.OnClickListener this
        // class implements; onClick below handles no ids.
        ViewClicks.onClickDebounced(
            findCachedViewById<ImageView>(R.id.im_finish),
            block = {
                onBackPressed()
            }
        )
        ViewClicks.onClickDebounced(
            findCachedViewById<AppCompatImageView>(R.id.im_setting),
            block = {
                invokeCallbackSafe(this) {
                    showAutoCleanDialog()
                }
            }
        )
    }

    fun showAutoCleanDialog() {
        val dialog = TimePickDialog(this)
        dialog.clickListener = (object : TimePickDialog.TimeSelectListener {
            override fun onTimeSelected(time: Long) {
                // TimePickDialog gives epoch seconds
                val timeMillis = time * 1000
                // The millisecond value, not the raw seconds, is both stored under autoCleanTime
                // and sent in the event; for example, a pick of 3600 becomes 3600000.
                invokeCallbackSafe(this@CleanResultActivity) {
                    PrefUtils.put("autoCleanTime", timeMillis)
                    // The time is saved in every case, but AutoCleanTimeEvent is posted only when
                    // the autoCleanIsOpen preference is true.
                    if (PrefUtils.getBoolean("autoCleanIsOpen")) {
                        EventBus.getDefault().post(AutoCleanTimeEvent(time = timeMillis))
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
        // Re-runs the view setup so the activity, when reused with a new intent, shows current
        // figures; initData is not repeated, so click handlers are not bound a second time.
        initViews()
    }

    // Looks a view up once and keeps it by id for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedViewById(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // An id that resolves to no view is not stored, so later calls look it up again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Gives the reference value for the progress bars. Comparisons against NaN are false, so a NaN
     * second or third argument is passed over, while a NaN first argument is returned unchanged.
     */
    fun max3(first: Double, second: Double, third: Double): Double {
        var max = first
        if (second > max) {
            max = second
        }
        return if (third > max) third else max
    }
}
