/*
 * Tests the fake incoming call under Robolectric. TimerSettingActivity collects a name, number,
 * delay and style, and a countdown reports its state through TimerStore. IncomingCallActivity
 * starts when the countdown reaches zero, and TimerService is started if the process leaves the
 * foreground while counting. Entries go through the InputDialog helper type and the list helper
 * clickItem. Results from CallTimeActivity and CallStyleActivity are handed back to the setting
 * screen with receiveResult. The counts passed to AppTest's idle line up with the countdown in the
 * assertions: a 5-second delay reads 4 after idle(1).
 */
package com.telderix.app.call

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import app.feature.call.timer.TimerState
import app.features.call.timer.TimerEvents
import app.timer.TimerStore
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/**
 * The fake incoming call: set up, countdown in BoostApplication, the call screen and
 * the background service, through the app's own Application, activities and stores.
 */
@RunWith(RobolectricTestRunner::class)
class TimerCallTest : AppTest() {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Opens the InputDialog from [row], types [text] and confirms; returns the dialog. */
    private fun type(setting: Activity, row: Int, text: String): android.app.Dialog {
        click(setting.findViewById(row))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText(text)
        // The dialog is returned even if it stays open, so a refused entry can be checked.
        click(dialog.findViewById(R.id.tv_sure))
        return dialog
    }

    /**
     * Runs posted work first so the adapter has its data, then measures the RecyclerView unbounded
     * and lays it out at 1000 by 3000 px so a view holder exists for position.
     */
    private fun clickItem(activity: Activity, list: Int, position: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val rv = activity.findViewById<RecyclerView>(list)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
        click(rv.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    @Test
    fun typedCallRingsAfterFiveSecondsWithTicksStoredAndAgainAfterSecondStart() {
        // One setting screen stays alive through both countdowns.
        val setting = launch(TimerSettingActivity::class.java)
        type(setting, R.id.rl_select_people, "Alice")
        type(setting, R.id.rl_select_number, "13812345678")
        assertEquals("Alice", setting.findViewById<TextView>(R.id.tv_people).text.toString())

        // The default delay is 5 seconds. One count later, TimerStore holds a Tick at 4 seconds
        // that carries the typed name and number.
        click(setting.findViewById(R.id.tv_ml_click))
        idle(1)
        val tick = TimerStore.getTimerState() as TimerEvents.Tick
        assertEquals(4, tick.seconds)
        assertEquals("Alice", tick.getName())
        assertEquals("13812345678", tick.getPhone())
        // Three more counts leave a Running state at 1 second, and no call has started yet.
        idle(3)
        assertEquals(1, (TimerStore.getTimerState() as TimerState.Running).seconds)
        assertNull(shadowOf(app).nextStartedActivity)

        // The fifth count starts IncomingCallActivity with the typed people and number, voice and
        // vibration on, and style 1.
        idle(1)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, call.component!!.className)
        assertEquals("Alice", call.getStringExtra("people"))
        assertEquals("13812345678", call.getStringExtra("number"))
        assertTrue(call.getBooleanExtra("voice", false))
        assertTrue(call.getBooleanExtra("vibration", false))
        assertEquals(1, call.getIntExtra("style", 0))
        // TimerSettingActivity, told it finished, leaves a reset behind.
        assertTrue(TimerStore.getTimerState() is TimerState.Reset)
        // Idling past the end starts no second call.
        idle(3)
        assertNull(shadowOf(app).nextStartedActivity)

        // A second start runs the same 5-second countdown: a Tick at 1 after four counts, then a
        // call after the fifth, still for Alice.
        click(setting.findViewById(R.id.tv_ml_click))
        idle(4)
        assertEquals(1, (TimerStore.getTimerState() as TimerEvents.Tick).seconds)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(1)
        assertEquals("Alice", shadowOf(app).nextStartedActivity.getStringExtra("people"))
    }

    @Test
    fun delayAndStyleComeFromTheirScreensAndDriveTheCall() {
        val setting = launch(TimerSettingActivity::class.java)
        // Unchecking cb_ring makes the call's voice extra false.
        setting.findViewById<android.widget.CheckBox>(R.id.cb_ring).isChecked = false

        click(setting.findViewById(R.id.rl_select_time))
        // The time screen receives the current delay of 5 as its time extra.
        val toTime = shadowOf(setting).nextStartedActivityForResult
        assertEquals(5, toTime.intent.getIntExtra("time", 0))
        val time = launch(CallTimeActivity::class.java, toTime.intent)
        // Row 1 picks 10 seconds. The screen returns result code 102, and the setting screen's
        // time label shows 10.
        clickItem(time, R.id.rcv_time_item, 1)
        assertEquals(102, shadowOf(time).resultCode)
        shadowOf(setting).receiveResult(toTime.intent, 102, shadowOf(time).resultIntent)
        assertEquals("10s后", setting.findViewById<TextView>(R.id.tv_time).text.toString())

        click(setting.findViewById(R.id.rl_select_style))
        val toStyle = shadowOf(setting).nextStartedActivityForResult
        val style = launch(CallStyleActivity::class.java, toStyle.intent)
        // Row 2 is the third style. Saving returns code 103, and the style label ends in 3.
        clickItem(style, R.id.rcv_style, 2)
        click(style.findViewById(R.id.tv_save))
        assertEquals(103, shadowOf(style).resultCode)
        shadowOf(setting).receiveResult(toStyle.intent, 103, shadowOf(style).resultIntent)
        assertEquals("来电样式3", setting.findViewById<TextView>(R.id.tv_style).text.toString())

        // Clears the starts queued by the child screens, so only the call is left to find.
        shadowOf(app).clearNextStartedActivities()
        click(setting.findViewById(R.id.tv_ml_click))
        // With the 10-second delay, nine counts start nothing and the tenth starts the call with
        // style 3 and voice false.
        idle(9)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(1)
        val call = shadowOf(app).nextStartedActivity
        assertEquals(3, call.getIntExtra("style", 0))
        assertFalse(call.getBooleanExtra("voice", true))
    }

    @Test
    fun styleScreenSavedWithoutTapReturnsTheStyleItShowsSelected() {
        // Opened with style 3 and saved without tapping a row, the screen returns that same style
        // as selectStyle, with code 103.
        val style = launch(CallStyleActivity::class.java, Intent(app, CallStyleActivity::class.java).putExtra("style", 3))
        click(style.findViewById(R.id.tv_save))
        assertEquals(103, shadowOf(style).resultCode)
        assertEquals(3, shadowOf(style).resultIntent.getIntExtra("selectStyle", 0))
    }

    @Test
    fun incomingCallShowsStyleNameNumberRingsVibratesAndCloses() {
        // Each MediaPlayer gets media info with a 2000 ms duration so it can prepare, and each
        // player created is collected so the test can require exactly one that is playing.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val intent = Intent(app, IncomingCallActivity::class.java).putExtra("people", "Bob")
            .putExtra("number", "10010").putExtra("voice", true).putExtra("vibration", true).putExtra("style", 2)
        val call = launch(IncomingCallActivity::class.java, intent)
        assertEquals("Bob", call.findViewById<TextView>(R.id.tv_people).text.toString())
        assertEquals("10010", call.findViewById<TextView>(R.id.tv_number).text.toString())
        // Style 2 shows call_style_full_2, checked through the resource id the drawable was
        // created from.
        assertEquals(R.mipmap.call_style_full_2, shadowOf(call.findViewById<ImageView>(R.id.iv_style).drawable).createdFromResId)
        assertTrue(players.single().isPlaying)
        val vibrator = app.getSystemService(Vibrator::class.java)
        assertTrue(shadowOf(vibrator).isVibrating)

        // Accepting finishes the call screen. Vibration stops only once the controller has run
        // pause, stop and destroy, which a click alone does not do.
        call.findViewById<View>(R.id.ll_call_accept).performClick()
        assertTrue(call.isFinishing)
        controllers.last().pause().stop().destroy()
        assertFalse(shadowOf(vibrator).isVibrating)
    }

    @Test
    fun goingToTheBackgroundMidCountStartsTimerService() {
        // The manifest's lifecycle-process provider, which a phone creates and Robolectric does not.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // ProcessLifecycleOwner reports RESUMED while the setting screen is resumed; pausing and
        // stopping the only activity moves it to CREATED.
        val setting = launch(TimerSettingActivity::class.java)
        val process = ProcessLifecycleOwner.get().lifecycle
        assertEquals(Lifecycle.State.RESUMED, process.currentState)
        click(setting.findViewById(R.id.tv_ml_click))
        // Two counts in, the countdown is still running when the app leaves the foreground, which
        // must start TimerService.
        idle(2)
        controllers.last().pause().stop()
        // ProcessLifecycleOwner posts its stop after a delay, so the looper is idled before the
        // state is read.
        idle(1)
        assertEquals(Lifecycle.State.CREATED, process.currentState)
        val service = shadowOf(app).nextStartedService
        assertEquals(TimerService::class.java.name, service.component!!.className)
        // A phone refuses a foreground notification without a small icon.
        val timerService = Robolectric.buildService(TimerService::class.java, service).create().startCommand(0, 1)
        // startCommand must move the service to the foreground with a notification whose smallIcon
        // is set.
        assertNotNull(shadowOf(timerService.get()).lastForegroundNotification.smallIcon)
        timerService.destroy()
        controllers.last().destroy()
    }

    @Test
    fun inputDialogRefusesEmptyEntry() {
        val setting = launch(TimerSettingActivity::class.java)
        // An empty number is refused: the dialog stays open, a toast asks for the number, and the
        // label keeps its old text.
        val before = setting.findViewById<TextView>(R.id.tv_number).text.toString()
        val dialog = type(setting, R.id.rl_select_number, "")
        assertTrue(dialog.isShowing)
        assertEquals("请输入来电号码!", ShadowToast.getTextOfLatestToast())
        assertEquals(before, setting.findViewById<TextView>(R.id.tv_number).text.toString())
    }
}
