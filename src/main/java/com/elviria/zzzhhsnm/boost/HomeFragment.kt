/*
 * Builds the home screen's entry list at run time: each entry call inflates a TextView row into
 * ll_home_entries, sets its label and runs its lambda on click, so rows appear in call order.
 * start creates an Intent for the target, applies the extras lambda to it and starts it;
 * securityCheck and withStorage wrap start for the screens that share extras or need storage
 * access first.
 */
package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.format.size.SizeFormatter
import app.util.checkPermission
import app.util.randomInt
import app.util.storagePermissions
import app.util2.PrefUtils
import com.draritor.edit.NotebookListActivity
import com.elviria.zzzhhsnm.base.BaseFragment
import com.quamerel.settings.ScheduleListActivity
import com.telderix.app.call.TimerSettingActivity
import com.zalnovex.app.speed.MainActivity as SpeedTestMainActivity
import com.zj.clear.speedrun.R

/**
 * The home tab: one labelled entry for every feature screen, each started with the extras it
 * reads. File screens ask for storage access first (checkPermission type 0 = pictures and
 * videos, type 1 = all files).
 */
class HomeFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initViews() {
        entry("垃圾清理") { start(CleanRubbishActivity::class.java) }
        entry("深度清理") {
            start(CleanProgressActivity::class.java) {
                putExtra("type", 1)
                // A random count from randomInt times 1 MiB, multiplied as Long; e.g. 300 gives
                // 314,572,800 bytes before SizeFormatter formats it.
                putExtra("rubbishNumber", SizeFormatter.formatNumber(randomInt(100, 1000) * 1024L * 1024L))
            }
        }
        entry("一键加速") {
            // A speed-up finished less than 10 minutes ago shows the "already done" page.
            if (System.currentTimeMillis() - PrefUtils.getLong("speed_time") < TEN_MINUTES) {
                start(JunkCleanActivity::class.java) {
                    putExtra("type", 4)
                    putExtra("withinTenMinute", true)
                }
            } else {
                start(ScanProgressActivity::class.java)
            }
        }
        entry("微信专清") { start(WxScanActivity::class.java) }
        // These screens are started only from the block handed to checkPermission, not directly.
        entry("大文件清理") { withStorage(1) { start(FileCleanActivity::class.java) { putExtra("type", 2) } } }
        entry("安装包清理") { withStorage(1) { start(FileCleanActivity::class.java) { putExtra("type", 3) } } }
        entry("文件扫描") { withStorage(1) { start(ScanProgressActivity2::class.java) } }
        // Both media entries open the same screen; file_type alone tells them apart.
        entry("图片专清") { withStorage(0) { start(MediaCleanActivity::class.java) { putExtra("file_type", 2) } } }
        entry("短视频专清") { withStorage(0) { start(MediaCleanActivity::class.java) { putExtra("file_type", 3) } } }
        entry("手机降温") { start(RunningAppsActivity::class.java) }
        entry("电池修复") { start(BatteryOptimizeActivity::class.java) }
        entry("电池信息") { start(BatteryInfoActivity::class.java) }
        // The three security entries share one screen, told apart by fun_type 1 to 3.
        entry("防蹭网") { securityCheck(1) }
        entry("防破解") { securityCheck(2) }
        entry("网络诊断") { securityCheck(3) }
        // Likewise the three speed-test entries differ only in type.
        entry("购物测速") { start(SpeedTestActivity::class.java) { putExtra("type", 1) } }
        entry("视频测速") { start(SpeedTestActivity::class.java) { putExtra("type", 2) } }
        entry("游戏测速") { start(SpeedTestActivity::class.java) { putExtra("type", 3) } }
        entry("清理统计") { start(CleanResultActivity::class.java) }
        entry("日程") { start(ScheduleListActivity::class.java) }
        entry("模拟来电") { start(TimerSettingActivity::class.java) }
        entry("网络测速") { start(SpeedTestMainActivity::class.java) }
        entry("记事本") { start(NotebookListActivity::class.java) }
    }

    override fun initData() {
    }

    private fun entry(label: String, onClick: () -> Unit) {
        // requireView throws before the view exists, so entries can only be added once it does;
        // rows are only appended, so a second initViews call would list every entry twice.
        val list = requireView().findViewById<LinearLayout>(R.id.ll_home_entries)
        val item = LayoutInflater.from(requireContext()).inflate(R.layout.item_home_entry, list, false) as TextView
        item.text = label
        item.setOnClickListener { onClick() }
        list.addView(item)
    }

    private fun start(target: Class<*>, extras: Intent.() -> Unit = {}) {
        startActivity(Intent(requireContext(), target).apply(extras))
    }

    private fun securityCheck(funType: Int) {
        start(SecurityCheckActivity::class.java) {
            putExtra("fun_type", funType)
            putExtra("ifFromGuidePage", false)
        }
    }

    private fun withStorage(type: Int, block: () -> Unit) {
        // REQUEST_STORAGE is the request code given to checkPermission; type picks which storage
        // access is asked for.
        requireActivity().checkPermission(storagePermissions, type, REQUEST_STORAGE, block)
    }

    companion object {
        /**
         * Ten minutes in milliseconds, 600,000.
         */
        private const val TEN_MINUTES = 10 * 60 * 1000L
        private const val REQUEST_STORAGE = 1001
    }
}
