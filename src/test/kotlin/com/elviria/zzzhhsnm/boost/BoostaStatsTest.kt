/*
 * Drives two screens through the shared BoostaScreen helpers: a clean statistics screen fed by a
 * real install-package clean plus usage added directly, and a latency test screen fed by a package
 * installed in the shadow package manager and by a shadow network state. The first test checks the
 * totals, bars and chart. It then opens the time picker, drags it with synthesized touches, and
 * catches the auto-clean time both from preferences and from the EventBus post. The second test
 * turns Wi-Fi on, taps rows and advances the test clock with pass so the timed result lands, then
 * turns the network off for a second screen.
 */
package com.elviria.zzzhhsnm.boost

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.TimePickDialog
import app.schedule.DateUtils
import app.util2.PrefUtils
import app.util2.UsageStats
import com.appmodel.bean.AutoCleanTimeEvent
import com.chartkit.view.line.LineChartView
import com.example.widget.PickerView
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.util.Calendar

/** Clean statistics with the auto-clean time, and the app latency test. */
@RunWith(RobolectricTestRunner::class)
class BoostaStatsTest : BoostaScreen() {

    /**
     * EventBus subscriber that records each AutoCleanTimeEvent's time in arrival order; it sees
     * only posts made while it is registered.
     */
    class AutoCleanCatcher {
        val times = mutableListOf<Long>()

        @Subscribe
        fun onEvent(event: AutoCleanTimeEvent) {
            times += event.time
        }
    }

    /**
     * Bytes per MiB as a Double, because UsageStats.addUsage takes doubles; 30 * mb is 31,457,280.
     */
    private val mb = 1024.0 * 1024

    @Test
    fun cleanStatisticsShowsTheRecordsAndStoresAndPostsTheAutoCleanTime() {
        // An install-package clean records 20 MB, then 30 MB system and 10 MB memory by hand.
        File(Environment.getExternalStorageDirectory(), "Download/old.apk").apply { parentFile!!.mkdirs() }
            .let { RandomAccessFile(it, "rw").use { f -> f.setLength(20L * 1024 * 1024) } }
        // The install-package clean (type 3) finds the sparse 20 MiB file; committing and
        // confirming deletes it and records its size, which the statistics screen then counts.
        val files = launch(FileCleanActivity::class.java, "type" to 3)
        click(files.findViewById(R.id.tv_commit))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        UsageStats.addUsage(30 * mb, 0.0, 10 * mb)

        val screen = launch(CleanResultActivity::class.java)
        // The total is 20 + 30 + 10 = 60, shown with two decimals, with the unit in its own view.
        assertEquals("60.00", text(screen, R.id.number))
        assertEquals("MB", text(screen, R.id.tv_unit))
        assertEquals(DateUtils.getBeforeDayMd(0, "MM月dd日") + "累计释放：60.00MB", text(screen, R.id.tv_clean_number))
        assertEquals("20.00MB", text(screen, R.id.install_package_number))
        // Bars scale to the largest category: system 30 gives 100, install packages 20/30 gives 66
        // and memory 10/30 gives 33, so the fraction is dropped rather than rounded up.
        assertEquals(listOf(100, 66, 33), listOf(R.id.pb_system, R.id.pb_install_package, R.id.pb_memory)
            .map { screen.findViewById<ProgressBar>(it).progress })
        // The chart holds five points; the last one is today's, labelled with today's month-day
        // and carrying the 60.00MB total.
        val chart = screen.findViewById<LineChartView>(R.id.lineChartView).mData
        assertEquals(listOf("60.00MB", DateUtils.getBeforeDayMd(0, "MM-dd")), listOf(chart[4].text, chart[4].label))
        assertEquals(5, chart.size)

        click(screen.findViewById(R.id.im_setting))
        val dialog = ShadowDialog.getLatestDialog() as TimePickDialog
        click(dialog.findViewById(R.id.im_open))
        // Turning auto clean on is saved at once, before any time is confirmed.
        assertTrue(PrefUtils.getBoolean("autoCleanIsOpen"))
        // Drag the hour picker up by one row: the next hour (the last one stays).
        val hourBefore = dialog.hour
        // The pointer moves up 36 dp, converted to pixels by density, which the test expects to be
        // exactly one row of the picker.
        drag(dialog.findViewById(R.id.pv_hour), -36 * screen.resources.displayMetrics.density)
        assertEquals(minOf(hourBefore + 1, 23), dialog.hour)

        // Registered only around the confirm click, so the single expected post is the one that
        // click makes.
        val catcher = AutoCleanCatcher()
        EventBus.getDefault().register(catcher)
        click(dialog.findViewById(R.id.tv_sure))
        EventBus.getDefault().unregister(catcher)
        // Today's date at the picked hour and minute, with seconds and milliseconds zeroed, is
        // what both the preference and the event must carry.
        val expected = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, dialog.hour); set(Calendar.MINUTE, dialog.minute)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        assertEquals(expected, PrefUtils.getLong("autoCleanTime"))
        assertEquals(listOf(expected), catcher.times)
    }

    /**
     * Sends down, move and up at x = 10 with one timestamp, going from y = 100 to 100 + dy; a
     * negative dy drags upward.
     */
    private fun drag(picker: PickerView, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f + dy, MotionEvent.ACTION_UP to 100f + dy)
            .forEach { (action, y) -> picker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0)) }
    }

    /**
     * Gives the shadow ConnectivityManager a Wi-Fi transport on its active network, or clears the
     * active network info so the app sees no connection.
     */
    private fun network(on: Boolean) {
        val manager = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        if (on) {
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            manager.setNetworkCapabilities(app.getSystemService(ConnectivityManager::class.java).activeNetwork, wifi)
        } else {
            manager.setActiveNetworkInfo(null)
        }
    }

    /**
     * The item view at an adapter position; the !! fails the test if that row was not laid out.
     */
    private fun row(screen: SpeedTestActivity, position: Int) =
        screen.findViewById<RecyclerView>(R.id.recycle).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun latencyTestAnswersForAnInstalledAppAndToastsOtherwise() {
        // Installs a package so that one row of the list counts as installed; row 0 is expected to
        // be an app that is not installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.taobao.taobao"
            applicationInfo = ApplicationInfo().apply { packageName = "com.taobao.taobao"; nonLocalizedLabel = "淘宝" }
        })
        network(true)
        // Type 1 opens the shopping list with its title; its rows show -ms until they are
        // measured.
        val screen = launch(SpeedTestActivity::class.java, "type" to 1)
        assertEquals("购物测速", text(screen, R.id.tv_title))
        val taobao = row(screen, 1)
        assertEquals("-ms", taobao.findViewById<TextView>(R.id.tv_time).text.toString())

        click(taobao)
        // Moves the Rx test clock and the main looper on by 1.1 s, so the timed measurement
        // finishes and the row is redrawn.
        pass(1100)
        val latency = row(screen, 1).findViewById<TextView>(R.id.tv_time).text.toString()
        // The result is a number with two decimals and an ms suffix, accepted only when it falls
        // between 60 and 96 ms.
        assertTrue(latency, latency.matches(Regex("\\d+\\.\\d\\dms")))
        assertTrue(latency, latency.removeSuffix("ms").toDouble() in 60.0..96.0)

        click(row(screen, 0))
        // Tapping a row whose app is not installed only toasts that it cannot be tested; this
        // toast uses a custom TextView, so its text is read from that view.
        assertEquals("未安装该应用，无法测速", (ShadowToast.getLatestToast().view as TextView).text.toString())

        network(false)
        // With no network, a type 3 list shows its first row as timed out before any tap, and
        // tapping that row asks the user to connect.
        val offline = launch(SpeedTestActivity::class.java, "type" to 3)
        assertEquals("超时", row(offline, 0).findViewById<TextView>(R.id.tv_time).text.toString())
        click(row(offline, 0))
        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
    }
}
