package com.zalnovex.app.speed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.history.NetSpeedHistory
import com.zj.clear.speedrun.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.io.File
import java.io.IOException
import java.net.Socket
import java.time.Duration

/**
 * The speed test against the server stand-in on 127.0.0.1:18080, and its history.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedTestTest : AppTest() {

    companion object {
        private var server: Process? = null

        private fun serverUp() = try {
            Socket("127.0.0.1", 18080).close(); true
        } catch (e: IOException) {
            false
        }

        /** Reuses a running stand-in, or starts stubs/server/Server.java on 18080. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            if (serverUp()) return
            val java = File(System.getProperty("java.home"), "bin/java").path
            server = ProcessBuilder(java, "stubs/server/Server.java", "18080")
                .redirectErrorStream(true).redirectOutput(File("target/speed-server.log")).start()
            val end = System.currentTimeMillis() + 30_000
            while (!serverUp() && System.currentTimeMillis() < end) Thread.sleep(100)
            assertTrue("server stand-in did not start", serverUp())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server?.destroy()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Runs the main looper (50 ms steps of its clock) while the test talks to the server. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun historyRows(history: Activity): List<SpeedRecord> =
        (history.findViewById<RecyclerView>(R.id.recycler_view).adapter as HistoryAdapter).data

    @Test
    fun measuresShowsAndStoresThenHistoryListsAndClears() {
        val speed = launch(MainActivity::class.java)
        click(speed.findViewById(R.id.tv_start))
        runUntil { NetSpeedHistory.loadRecords().isNotEmpty() }

        val latency = text(speed, R.id.tv_nds)
        val down = text(speed, R.id.tv_down_speed)
        assertTrue(latency, Regex("[1-9][0-9]*ms").matches(latency))
        val measured = Regex("([0-9]+\\.[0-9]{2})(B|KB|MB|GB|TB)/s").matchEntire(down)!!
        assertTrue(down, measured.groupValues[1].toDouble() > 0)
        assertEquals(down, text(speed, R.id.tv_speed))
        assertEquals("重新测速", text(speed, R.id.tv_start))
        // Upload is not measured: it stays untested rather than showing made-up figures.
        assertEquals("未测", text(speed, R.id.tv_up_speed))

        val record = NetSpeedHistory.loadRecords().single()
        assertEquals(down, record.downSpeed)
        assertEquals("未测", record.upSpeed)
        assertEquals(latency, record.nds)

        click(speed.findViewById(R.id.iv_history))
        val history = launch(HistoryActivity::class.java, shadowOf(speed).nextStartedActivity)
        assertEquals(listOf(down), historyRows(history).map { it.downSpeed })
        assertEquals(View.VISIBLE, history.findViewById<ImageView>(R.id.iv_delete).visibility)

        click(history.findViewById(R.id.iv_delete))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm))
        assertTrue(historyRows(history).isEmpty())
        assertTrue(NetSpeedHistory.loadRecords().isEmpty())
        assertEquals(View.GONE, history.findViewById<ImageView>(R.id.iv_delete).visibility)
    }

    @Test
    fun secondRunStoresOneMoreRecordNewestFirst() {
        val speed = launch(MainActivity::class.java)
        click(speed.findViewById(R.id.tv_start))
        runUntil { NetSpeedHistory.loadRecords().size == 1 }
        val first = NetSpeedHistory.loadRecords().single().downSpeed

        click(speed.findViewById(R.id.tv_start))
        runUntil { NetSpeedHistory.loadRecords().size >= 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val records = NetSpeedHistory.loadRecords()
        assertEquals(2, records.size)
        assertEquals(text(speed, R.id.tv_down_speed), records[0].downSpeed)
        assertEquals(first, records[1].downSpeed)
    }

    @Test
    fun recreatedScreenKeepsOneSpeedTestFragment() {
        launch(MainActivity::class.java)
        val speed = controllers.last().recreate().get() as MainActivity
        assertEquals(1, speed.supportFragmentManager.fragments.count { it is SpeedTestFragment })
    }

    @Test
    fun historyKeepsTheNewestTwenty() {
        for (i in 1..21) NetSpeedHistory.addRecord(SpeedRecord().apply { createTime = "t$i" })
        val history = launch(HistoryActivity::class.java)
        assertEquals((21 downTo 2).map { "t$it" }, historyRows(history).map { it.createTime })
    }

    @Test
    fun noNetworkToastsAndMeasuresNothing() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val speed = launch(MainActivity::class.java)
        click(speed.findViewById(R.id.tv_start))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals("未测", text(speed, R.id.tv_nds))
        assertEquals("未测", text(speed, R.id.tv_down_speed))
        assertEquals("立即测速", text(speed, R.id.tv_start))
        assertTrue(NetSpeedHistory.loadRecords().isEmpty())
    }
}
