/*
 * Tests ApkCleanActivity through its views, using files made by the file helper of
 * CleanScreenTest. The scan lists only .apk files, from the storage root as well as from Download,
 * and the count reads selected/total. Select-all toggles, a tap on a row selects that file, and
 * the clear button shows the selected size and deletes after a confirm dialog. The second test
 * swaps the RxJava IO scheduler for a TestScheduler, so the scan stays pending until
 * triggerActions. This shows that select-all tapped before the list arrives changes nothing.
 */
package com.elviria.zzzhhsnm.boost

import androidx.recyclerview.widget.RecyclerView
import com.main.adapter.ApkFileAdapter
import com.zj.clear.speedrun.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Install packages on external storage, select one or all, delete. */
@RunWith(RobolectricTestRunner::class)
class ApkCleanActivityTest : CleanScreenTest() {

    @Test
    fun listsApkFilesAndDeletesOnlyTheChosenOne() {
        val kept = file("Download/one.apk", 1000)
        val chosen = file("two.apk", 3000)
        val other = file("Download/notes.txt", 10)
        val screen = launch(ApkCleanActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as ApkFileAdapter
        // Compared as sets, because the scan order is not fixed.
        assertEquals(setOf(kept.path, chosen.path), adapter.data.map { it.path }.toSet())

        click(screen.findViewById(R.id.iv_all_selected))
        assertEquals("已选：2/2", text(screen, R.id.tv_select_count))
        // A second tap on select-all clears every mark.
        click(screen.findViewById(R.id.iv_all_selected))
        assertEquals("已选：0/2", text(screen, R.id.tv_select_count))

        // The row is found by path, since its position depends on scan order.
        tap(list, adapter.data.indexOfFirst { it.path == chosen.path })
        assertEquals("已选：1/2", text(screen, R.id.tv_select_count))
        // 3000 bytes shown as 2.93KB: 3000 / 1024 = 2.929…, to two decimals.
        assertEquals("2.93KB", text(screen, R.id.tv_clear))
        click(screen.findViewById(R.id.tv_clear))
        confirmDialog()

        assertFalse(chosen.exists())
        assertTrue(kept.exists() && other.exists())
        // Only the deleted row leaves the adapter, and the total drops to 1.
        assertEquals(listOf(kept.path), adapter.data.map { it.path })
        assertEquals("已选：0/1", text(screen, R.id.tv_select_count))
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectAllTappedWhileScanningIsIgnoredAndSelectsAllOnceListed() {
        val apk = file("Download/one.apk", 1000)
        val scan = TestScheduler()
        // Scan work sent to the IO scheduler waits on this TestScheduler until triggerActions;
        // idle() then lets the result reach the screen.
        RxJavaPlugins.setIoSchedulerHandler { scan }
        val screen = launch(ApkCleanActivity::class.java)
        // Tapped while the list is still empty, so nothing is selected.
        click(screen.findViewById(R.id.iv_all_selected))
        scan.triggerActions()
        idle()

        val adapter = screen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ApkFileAdapter
        assertEquals(listOf(apk.path), adapter.data.map { it.path })
        click(screen.findViewById(R.id.iv_all_selected))
        assertEquals("已选：1/1", text(screen, R.id.tv_select_count))
    }
}
