/*
 * Walks each cleaner feature under Robolectric, from its first screen to ResultActivity or its
 * done page. It uses helpers from BoostaScreen: launch with extras, click, text, follow to the
 * next started activity, pass to let time run, and battery to send a reading. The battery
 * arguments are level, plug type, health, voltage in mV and temperature in tenths of °C. Checks
 * are made on the displayed strings, so their wording and number formats are part of what is
 * tested. Stored state is read back too: StateManager, the speed_time preference and
 * TemperatureStore.
 */
package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.data.state.StateManager
import app.device.info.TemperatureStore
import app.dialog.ConfirmCancelDialog
import app.util2.PrefUtils
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each cleaner job from its HomeFragment entry to its result screen. */
@RunWith(RobolectricTestRunner::class)
class BoostaJobsTest : BoostaScreen() {

    /**
     * True only when the view itself is VISIBLE; its parents are not checked.
     */
    private fun visible(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Back shows ConfirmCancelDialog; its confirm button keeps the screen. */
    private fun backAsksAndStays(screen: android.app.Activity) {
        // Back does not leave at once but opens ConfirmCancelDialog.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is ConfirmCancelDialog && ask.isShowing)
        // tv_sure is the choice that stays, so the screen must not be finishing afterwards.
        click(ask.findViewById(R.id.tv_sure))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun junkCleanTogglesSizesAsksOnBackAndCleans() {
        val screen = launch(CleanRubbishActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rc_clear_rubbish)
        // Five junk categories are listed.
        assertEquals(5, list.adapter!!.itemCount)
        val all = text(screen, R.id.tv_clear_rubbish_size2)
        // The total is random, so a pattern is matched: 140.00 to 169.99 MB, two decimals.
        assertTrue(all, all.matches(Regex("已选择1[456]\\d\\.\\d\\dMB")))

        // Deselect the cache (100-105 MB): the selection drops and select-all clears.
        click(list.findViewHolderForAdapterPosition(0)!!.itemView)
        val part = text(screen, R.id.tv_clear_rubbish_size2)
        // Without the first category the rest lies between 40.00 and 59.99 MB.
        assertTrue(part, part.matches(Regex("已选择[45]\\d\\.\\d\\dMB")))
        assertFalse(screen.findViewById<ImageView>(R.id.iv_clear_rubbish_select).isSelected)
        click(screen.findViewById(R.id.iv_clear_rubbish_select))
        // Select-all brings back exactly the first total.
        assertEquals(all, text(screen, R.id.tv_clear_rubbish_size2))

        backAsksAndStays(screen)
        click(screen.findViewById(R.id.tv_clean_commit))
        // StateManager reads 0 once the clean is committed.
        assertEquals(0, StateManager.getInstance().getState())
        val cleaning = follow(screen, RubbishCleaningActivity::class.java)
        // Two seconds let the cleaning screen move on to the result.
        pass(2000)
        val result = follow(cleaning, ResultActivity::class.java)
        assertEquals("垃圾清理完成", text(result, R.id.tv_common_title))
        // The cleaned figure equals the selected one, e.g. 已选择152.34MB becomes 已清理152.34MB.
        assertEquals("已清理" + all.removePrefix("已选择"), text(result, R.id.tv_text))
    }

    @Test
    fun deepCleanCountsDownThenShowsDone() {
        // Robolectric draws the frames of the 3 s count-down while the screen starts.
        val screen = launch(CleanProgressActivity::class.java, "type" to 1, "rubbishNumber" to "300.00")
        assertTrue(visible(screen, R.id.im_complete))
        assertEquals("垃圾文件被清理", text(screen, R.id.tv_type_name))
        // The rubbishNumber extra is shown unchanged.
        assertEquals("300.00", text(screen, R.id.number))
        // One more second passes before the screen opens JunkCleanActivity.
        pass(1000)
        val done = follow(screen, JunkCleanActivity::class.java)
        assertEquals("深度清理", text(done, R.id.tv_common_title))
        assertTrue(visible(done, R.id.rl_have_data))
    }

    @Test
    fun speedUpStoresItsTimeAndHomeThenOpensTheDonePage() {
        val screen = launch(ScanProgressActivity::class.java)
        // Starts the one-key speed-up.
        click(screen.findViewById(R.id.tv_yjjs))
        // Eight seconds let all progress steps finish.
        pass(8000)
        assertTrue(visible(screen, R.id.iv_progress_complate_3))
        // speed_time holds the run's time in ms, here within the last minute.
        assertTrue(System.currentTimeMillis() - PrefUtils.getLong("speed_time") < 60_000)
        assertEquals("手机加速", text(follow(screen, ResultActivity::class.java), R.id.tv_common_title))

        // Within ten minutes HomeFragment opens the done page instead.
        val again = launch(JunkCleanActivity::class.java, "type" to 4, "withinTenMinute" to true)
        assertEquals("一键加速", text(again, R.id.tv_common_title))
        // With withinTenMinute set, the done page shows its no-data view under the 一键加速 title.
        assertTrue(visible(again, R.id.tv_no_data))
    }

    @Test
    fun weChatCleanScansCountsDownAndGoesStraightToTheResultWithinFiveMinutes() {
        val screen = launch(WxScanActivity::class.java)
        assertEquals("立即清理", text(screen, R.id.tv_stop))
        assertEquals("清理完成", text(screen, R.id.tv_progress_name_5))
        val size = text(screen, R.id.tv_rubbish_size)
        // The scanned size is a whole number from 60 to 149.
        assertTrue(size, size.toInt() in 60..149)
        backAsksAndStays(screen)

        click(screen.findViewById(R.id.tv_stop))
        val countDown = follow(screen, AdJumpActivity::class.java)
        // The count-down already shows 0 on arrival.
        assertEquals("0", text(countDown, R.id.natv))
        assertEquals("微信清理完成", text(follow(countDown, ResultActivity::class.java), R.id.tv_common_title))

        val soon = launch(WxScanActivity::class.java)
        // A second launch right after a clean closes at once and forwards with from_statu 5
        // instead of scanning again.
        assertTrue(soon.isFinishing)
        assertEquals(5, shadowOf(soon).nextStartedActivity.getIntExtra("from_statu", 0))
    }

    @Test
    fun coolingListsTheAppsAndLowersTheTemperature() {
        // Two installed apps with labels, which the screen counts as running.
        listOf("com.example.game" to "游戏", "com.example.video" to "视频").forEach { (name, label) ->
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
            })
        }
        // Temperature 425 tenths is 42.5 °C, shown as its whole part 42.
        battery(50, 0, BatteryManager.BATTERY_HEALTH_GOOD, 4000, 425)
        val screen = launch(RunningAppsActivity::class.java)
        assertEquals("42", text(screen, R.id.tv_number))
        assertEquals("2个运行中的软件发热", text(screen, R.id.tv_app_number))

        click(screen.findViewById(R.id.tv_commit))
        val cooling = follow(screen, CoolingSplashActivity::class.java)
        assertEquals("手机降温", text(cooling, R.id.tv_title))
        pass(3000)
        val result = follow(cooling, ResultActivity::class.java)
        assertEquals("手机降温完成", text(result, R.id.tv_common_title))
        val lowered = 42.5f - TemperatureStore.instance().temperature()
        // Cooling lowers the stored 42.5 by 4 or 5 degrees, e.g. 38.5 gives 4 and 成功降温了4°C.
        assertTrue("lowered $lowered", lowered == 4f || lowered == 5f)
        assertEquals("成功降温了${lowered.toInt()}°C", text(result, R.id.tv_text))
    }

    @Test
    fun securityCheckRunsToOneHundredPercent() {
        val screen = launch(SecurityCheckActivity::class.java, "fun_type" to 1, "ifFromGuidePage" to false)
        assertEquals("防蹭网检测", text(screen, R.id.tv_title))
        assertTrue(visible(screen, R.id.lv_fcw))
        // 4.5 s lets the check reach 100%.
        pass(4500)
        assertEquals("100%", text(screen, R.id.tv_speedup))
        assertEquals("网络检测完成", text(follow(screen, ResultActivity::class.java), R.id.tv_common_title))
    }

    @Test
    fun batteryRepairTicksItsTasksAndShowsTheTimeLeft() {
        // At level 60% the screen estimates 10小时0分钟.
        battery(60, 0, BatteryManager.BATTERY_HEALTH_GOOD, 4000, 300)
        val screen = launch(BatteryOptimizeActivity::class.java)
        assertEquals("预计可用时间", text(screen, R.id.tv_text))
        assertEquals("10小时0分钟", text(screen, R.id.tv_time))
        // After 3.1 s each of the five task rows shows its success mark.
        pass(3100)
        val tasks = screen.findViewById<RecyclerView>(R.id.app_list)
        (0 until 5).forEach { assertTrue(visible(tasks.findViewHolderForAdapterPosition(it)!!.itemView, R.id.image_success)) }
        val result = follow(screen, ResultActivity::class.java)
        assertEquals("电池健康保护", text(result, R.id.tv_common_title))
        assertEquals("异常放电已修复", text(result, R.id.tv_text1))
    }

    @Test
    fun batteryInfoShowsTheBroadcastValues() {
        // The phone plugged in twice while the app runs: BoostApplication counts each time.
        repeat(2) { app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED)) }
        // Voltage 4350 mV shows as 4.35V and temperature 365 as 36.5°C.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 4350, 365)
        val screen = launch(BatteryInfoActivity::class.java)
        assertEquals("正在充电：80%", text(screen, R.id.tv_percent))
        // A new reading refreshes the screen, the current (µA) included.
        shadowOf(screen.getSystemService(BatteryManager::class.java))
            .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1_500_000)
        battery(81, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD, 4350, 365)
        assertEquals("正在充电：81%", text(screen, R.id.tv_percent))
        assertEquals("充电中", text(screen, R.id.tv_charging_way))
        assertEquals("优秀", text(screen, R.id.tv_health))
        // The two ACTION_POWER_CONNECTED broadcasts give 2次.
        assertEquals("2次", text(screen, R.id.tv_charging_count))
        assertEquals("4.35V", text(screen, R.id.tv_voltage))
        assertEquals("36.5°C", text(screen, R.id.tv_temp))
        assertEquals("1500mA", text(screen, R.id.tv_electricity))
    }

    /**
     * Overload for a view inside a list row rather than an activity.
     */
    private fun visible(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE
}
