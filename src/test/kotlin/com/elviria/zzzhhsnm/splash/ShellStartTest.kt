/*
 * Exercises the app shell under Robolectric: startup wiring in BoostApplication, the splash
 * screen's agreement dialog and its delayed hand-off to MainActivity, the agreement URLs stored at
 * splash, MainActivity's two tabs and its exit on a second back press, the home screen's entry
 * list, and the home widget. Each test builds activities through Robolectric and reads what they
 * started from the shadow application's queue of started intents. Work posted on Robolectric's
 * paused main looper runs only when idle advances it, which lets tests pin exact delays. After
 * each test, tearDown stops ServerStandIn and Koin's global context, which lives outside each
 * test's application.
 */
package com.elviria.zzzhhsnm.splash

import android.app.Activity
import android.app.AppOpsManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.agreement.AgreementStore
import app.dialog.agreement.AgreementDialog
import app.net.client.ServerStandIn
import app.util2.PrefUtils
import com.elviria.zzzhhsnm.boost.HomeFragment
import com.elviria.zzzhhsnm.main.MainActivity
import com.home.widget.WidgetProvider
import com.lorvono.app.BoostApplication
import com.presentation.viewmodel.FeedbackViewModel
import com.zj.clear.speedrun.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Start, agreement gate and URLs, main tabs, home entries, widget. */
@RunWith(RobolectricTestRunner::class)
class ShellStartTest {

    /**
     * A getter rather than a stored value, because Robolectric creates a new application for each
     * test; the cast throws if that application is not a BoostApplication.
     */
    private val app: BoostApplication get() = RuntimeEnvironment.getApplication() as BoostApplication

    @After
    fun tearDown() {
        ServerStandIn.stop()
        stopKoin()
    }

    /**
     * Robolectric's paused main looper runs posted tasks only when told to. idleFor moves its
     * clock forward by ms and runs everything due by then; with the default of 0 it runs only
     * tasks that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * setup() drives the activity through create, start, resume and visible, so whatever
     * SplashActivity does in those callbacks has run by the time it returns.
     */
    private fun splash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Polls cond against the wall clock rather than looper time, for results that arrive off the
     * main looper. Each round sleeps 50 ms, then idles so anything posted back to the main looper
     * is delivered, and fails with what after 10 seconds.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
            idle()
        }
    }

    @Test
    fun applicationSetsUpEventBusKoinAndChannel() {
        // Checks state BoostApplication sets up before any activity exists: it is registered on
        // the default EventBus, Koin can resolve FeedbackViewModel, and the static CONTEXT is this
        // application.
        assertTrue(EventBus.getDefault().isRegistered(app))
        assertNotNull(GlobalContext.get().get<FeedbackViewModel>())
        assertEquals(app, BoostApplication.CONTEXT)
    }

    @Test
    fun firstStartAsksAgreeLeadsToMainDisagreeClosesLaterStartSkips() {
        // First start with no agreement recorded: AgreementDialog is showing, and tapping tv_agree
        // stores agreementStatus as true and dismisses the dialog.
        val first = splash()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementStore.agreementStatus)
        assertFalse(dialog.isShowing)
        // The hand-off is delayed. Nothing has started after 2900 ms of looper time, but
        // MainActivity has started by 3100 ms, so the delay lies between those two values, and the
        // splash finishes itself.
        idle(2900)
        assertNull(shadowOf(app).nextStartedActivity)
        idle(200)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(first.isFinishing)

        // agreementStatus is reset so the dialog shows again; refusing it with tv_cancel finishes
        // the splash without any later start.
        AgreementStore.agreementStatus = false
        val refused = splash()
        (ShadowDialog.getLatestDialog() as AgreementDialog).findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(refused.isFinishing)

        // With agreement already stored, no dialog may appear. ShadowDialog.reset drops the
        // earlier dialogs, so a null latest dialog proves this launch showed none. idle(3100) then
        // passes the whole delay in one step.
        AgreementStore.agreementStatus = true
        ShadowDialog.reset()
        val later = splash()
        assertNull(ShadowDialog.getLatestDialog())
        idle(3100)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(later.isFinishing)
    }

    @Test
    fun splashKeepsTheServersAgreementUrlsOrTheFixedOnesForBaidu() {
        // ServerStandIn is started before the splash so the agreement request has something to
        // answer it. Agreement is set beforehand so no dialog holds the splash.
        ServerStandIn.start()
        AgreementStore.agreementStatus = true
        splash()
        // The URLs reach PrefUtils asynchronously. waitFor polls until detailed_list_agreement
        // appears, and the other three keys are then compared with the values served.
        waitFor("agreement URLs") { PrefUtils.getString("detailed_list_agreement") != null }
        assertEquals("https://agreements.example/spql/privacy.html", PrefUtils.getString("privacy_agreement"))
        assertEquals("https://agreements.example/spql/user.html", PrefUtils.getString("user_agreement"))
        assertEquals("https://agreements.example/spql/sdk-list.html", PrefUtils.getString("sdk_list_agreement"))

        // Rewrites the package's application meta-data so its channel entry holds the value shown.
        // The next splash must then store a privacy URL on the h5 host instead of the served one.
        // This is checked with no waitFor, so the value is expected to be written during setup
        // itself.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("UMENG_CHANNEL", "baidu_1") }
        splash()
        assertTrue(PrefUtils.getString("privacy_agreement")!!.startsWith("https://h5.agreements.example/"))
    }

    @Test
    fun mainScreenSwitchesTabsAndLeavesOnSecondBack() {
        // Tabs switch by hiding and showing fragments held as homeFragment and settingsFragment,
        // so each step checks isVisible on one tab and isHidden on the other.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(main.homeFragment!!.isVisible)
        // Tapping ll_two must select it, deselect ll_one, and tint its label colorWhite.
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        idle()
        assertTrue(main.settingsFragment!!.isVisible)
        assertTrue(main.homeFragment!!.isHidden)
        assertTrue(main.findViewById<LinearLayout>(R.id.ll_two).isSelected)
        assertFalse(main.findViewById<LinearLayout>(R.id.ll_one).isSelected)
        assertEquals(app.getColor(R.color.colorWhite), main.findViewById<TextView>(R.id.tv_two).currentTextColor)
        main.findViewById<LinearLayout>(R.id.ll_one).performClick()
        idle()
        assertTrue(main.homeFragment!!.isVisible && main.settingsFragment!!.isHidden)

        // Back is a two-press exit: the first press only shows a toast and leaves the activity
        // running, and the second press finishes it. The looper is not idled between the presses,
        // so both fall inside whatever window the activity allows.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun recreatedMainScreenKeepsOneFragmentPerTab() {
        // Moves to the settings tab before recreate, so the restored activity's starting tab can
        // be seen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<LinearLayout>(R.id.ll_two).performClick()
        idle()
        // recreate saves state, destroys the activity and builds it again, and the fragment
        // manager restores the fragments it held. Exactly one HomeFragment must be found, so the
        // restored one is not duplicated by a fresh one.
        val main = controller.recreate().get()
        idle()
        assertEquals(1, main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().size)
        // After recreation the home tab shows even though settings was selected before, and
        // tapping ll_two still switches tabs.
        assertTrue(main.homeFragment!!.isVisible && main.settingsFragment!!.isHidden)
        main.findViewById<LinearLayout>(R.id.ll_two).performClick()
        idle()
        assertTrue(main.settingsFragment!!.isVisible && main.homeFragment!!.isHidden)
    }

    @Test
    fun everyHomeEntryOpensItsScreenWithItsExtras() {
        // Gives Robolectric an external storage directory and allows MANAGE_EXTERNAL_STORAGE, so
        // entries needing file access open their screens directly.
        ShadowEnvironment.addExternalDir("sdcard")
        storageAccess(AppOpsManager.MODE_ALLOWED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.homeFragment!!.requireView().findViewById<LinearLayout>(R.id.ll_home_entries)
        // Clicks every child of ll_home_entries in order. Each label maps to the started
        // activity's simple class name plus its sorted extras, so one map comparison covers each
        // entry's target and arguments. An entry that starts nothing fails with its label.
        val opened = (0 until list.childCount).associate { i ->
            val entry = list.getChildAt(i) as TextView
            entry.performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertNotNull("${entry.text} opens nothing", intent)
            entry.text.toString() to intent.component!!.className.substringAfterLast('.') + extras(intent)
        }
        // Several entries share a class and differ only by extras; for example, FileCleanActivity
        // gets type=2 or type=3. One entry starts MainActivity itself.
        assertEquals(mapOf(
            "垃圾清理" to "CleanRubbishActivity", "深度清理" to "CleanProgressActivity type=1",
            "一键加速" to "ScanProgressActivity", "微信专清" to "WxScanActivity",
            "大文件清理" to "FileCleanActivity type=2", "安装包清理" to "FileCleanActivity type=3",
            "文件扫描" to "ScanProgressActivity2", "图片专清" to "MediaCleanActivity file_type=2",
            "短视频专清" to "MediaCleanActivity file_type=3", "手机降温" to "RunningAppsActivity",
            "电池修复" to "BatteryOptimizeActivity", "电池信息" to "BatteryInfoActivity",
            "防蹭网" to "SecurityCheckActivity fun_type=1 ifFromGuidePage=false",
            "防破解" to "SecurityCheckActivity fun_type=2 ifFromGuidePage=false",
            "网络诊断" to "SecurityCheckActivity fun_type=3 ifFromGuidePage=false",
            "购物测速" to "SpeedTestActivity type=1", "视频测速" to "SpeedTestActivity type=2",
            "游戏测速" to "SpeedTestActivity type=3", "清理统计" to "CleanResultActivity",
            "日程" to "ScheduleListActivity", "模拟来电" to "TimerSettingActivity",
            "网络测速" to "MainActivity", "记事本" to "NotebookListActivity",
        ), opened)
        // Child 1, which starts CleanProgressActivity, also carries rubbishNumber. extras() leaves
        // that key out of the map above, so here it is only checked to parse as a number above
        // zero.
        val deep = shadowOf(app).run { list.getChildAt(1).performClick(); nextStartedActivity }
        assertTrue(deep.getStringExtra("rubbishNumber")!!.toDouble() > 0)

        // A speed-up done less than 10 minutes ago shows the "already done" page instead.
        PrefUtils.put("speed_time", System.currentTimeMillis() - 60_000)
        // speed_time is set 60 000 ms ago, which is inside the 10-minute window of 600 000 ms.
        // Child 2 therefore starts JunkCleanActivity with type=4 and withinTenMinute=true, not the
        // ScanProgressActivity from the map.
        list.getChildAt(2).performClick()
        assertEquals("JunkCleanActivity type=4 withinTenMinute=true",
            shadowOf(app).nextStartedActivity.let { it.component!!.className.substringAfterLast('.') + extras(it) })

        // Without all-files access a file screen first asks for it.
        storageAccess(AppOpsManager.MODE_IGNORED)
        // With the op at MODE_IGNORED, child 4 (FileCleanActivity type=2 in the map) starts
        // nothing and shows a dialog instead.
        list.getChildAt(4).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * The shadow AppOpsManager keeps a mode for each op, uid and package. The app's own uid and
     * package name are used so the app's check of its own access sees this mode.
     */
    private fun storageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, mode)

    /**
     * Turns the extras into " key=value" pairs sorted by key so their order is stable, skipping
     * rubbishNumber. With no extras it gives an empty string, so a plain start reads as just the
     * class name. For example, fun_type=1 and ifFromGuidePage=false give " fun_type=1
     * ifFromGuidePage=false".
     */
    private fun extras(intent: Intent): String =
        intent.extras?.keySet()?.filter { it != "rubbishNumber" }?.sorted()
            ?.joinToString("") { " $it=${intent.extras!!.get(it)}" } ?: ""

    @Test
    fun widgetRecordsItselfAndItsTextOpensSplash() {
        // Enabling sets isCreateWg and disabling clears it. A new WidgetProvider is used each
        // time, so the flag is read from PrefUtils, not from a provider instance.
        WidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        assertTrue(PrefUtils.getBoolean("isCreateWg"))
        val provider = WidgetProvider()
        // onUpdate for widget id 1 leaves its RemoteViews in views. Applying them to a FrameLayout
        // inflates real views, and clicking tv_widget fires its pending intent, which must start
        // SplashActivity.
        provider.onUpdate(app, AppWidgetManager.getInstance(app), intArrayOf(1))
        provider.views!!.apply(app, FrameLayout(app)).findViewById<View>(R.id.tv_widget).performClick()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        WidgetProvider().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertFalse(PrefUtils.getBoolean("isCreateWg"))
    }
}
