package com.elviria.zzzhhsnm.boost

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.jetbrains.anko.internals.AnkoInternals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppTest
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * What the cleaner tests share: screens start as HomeFragment starts them (an Intent with extras),
 * RxJava 2 io and main work runs on the calling thread while its timers wait for [pass] to move
 * the clock (animations play out as Robolectric draws frames); ViewClicks' debounce runs on a
 * test clock.
 */
@Config(qualifiers = "w360dp-h1400dp")
abstract class BoostaScreen : AppTest(rx2OnCallingThread = true) {

    protected val app get() = RuntimeEnvironment.getApplication()
    private val rxClock = TestScheduler()

    @Before
    fun holdTime() {
        // Swapped in before each test, so computation-scheduler timers never fire on their own;
        // only pass moves them.
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
    }

    /** Starts [cls] with the extras HomeFragment (or the previous screen) puts; with none, [AppTest.launch] starts it alike. */
    protected fun <T : Activity> launch(cls: Class<T>, vararg extras: Pair<String, Any?>): T =
        launch(cls, AnkoInternals.createIntent(app, cls, extras))

    /** The screen [from] opened next, checked to be [cls], started with the Intent it was given. */
    protected fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Takes the Intent off the queue; if nothing was started it is null and the next line
        // fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    /**
     * The Rx clock moves first, then the main looper by the same amount, so work a timer posts to
     * the main thread runs within the same call.
     */
    protected fun pass(millis: Long) {
        rxClock.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Runs what is already due on both clocks without moving time.
     */
    override fun settle() = pass(0)

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The battery broadcast the system keeps (sticky): level of 100, plug, health, mV, tenths of °C. */
    protected fun battery(level: Int, plugged: Int, health: Int, voltage: Int, temperature: Int) {
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_HEALTH, health)
            .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature))
        // Lets receivers of the battery broadcast handle it before the test reads the screen.
        pass(0)
    }
}
