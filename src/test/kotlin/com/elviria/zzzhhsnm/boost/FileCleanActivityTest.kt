/*
 * Tests the file cleaning screen in its install-package and large-file modes, using sparse files
 * under Robolectric's external storage. Each test opens the screen with an explicit type extra,
 * reads the rows straight from the adapter, taps rows and confirms the dialog. It then checks the
 * disk, the recorded size and the Intent that starts the next screen. The last test holds the io
 * scheduler on a TestScheduler, so the scan is still pending when back is pressed.
 */
package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConfirmDialog
import app.file.data.FileItem
import app.format.size.SizeFormatter
import app.util2.UsageStats
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zj.clear.speedrun.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Large files (type 2) and install packages (type 3). */
@RunWith(RobolectricTestRunner::class)
class FileCleanActivityTest : CleanScreenTest() {

    /**
     * Uses AppTest's launch with a ready Intent that carries only the type extra.
     */
    private fun open(type: Int) = launch(
        FileCleanActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FileCleanActivity::class.java).putExtra("type", type)
    )

    /**
     * The adapter's data list in display order; the cast is unchecked because the item type is
     * erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(screen: FileCleanActivity) =
        (screen.findViewById<RecyclerView>(R.id.recycle).adapter as BaseQuickAdapter<FileItem, *>).data

    @Test
    fun installPackagesDeletesTheChosenRecordsTheSizeThenShowsProgressAndDone() {
        val kept = file("Download/keep.apk", 2048)
        val chosen = file("old.apk", 5000)
        val screen = open(3)
        assertEquals("安装包清理", text(screen, R.id.tv_title))
        assertEquals(setOf(kept.path, chosen.path), rows(screen).map { it.path }.toSet())

        // Every package starts selected: deselect the one to keep.
        tap(screen.findViewById(R.id.recycle), rows(screen).indexOfFirst { it.path == kept.path })
        click(screen.findViewById(R.id.tv_commit))
        confirmDialog()

        assertFalse(chosen.exists())
        assertTrue(kept.exists())
        // Usage category 1 receives exactly the 5000 bytes that were deleted; the kept 2048-byte
        // file adds nothing.
        assertEquals(5000.0, UsageStats.getCategoryValue(1), 0.0)
        val progress = shadowOf(screen).nextStartedActivity
        assertEquals(CleanProgressActivity::class.java.name, progress.component!!.className)
        assertEquals(3, progress.getIntExtra("type", 0))
        // The size handed on is SizeFormatter's text for 5000 bytes, so the progress screen
        // receives a ready string rather than a number.
        assertEquals(SizeFormatter.formatNumber(5000), progress.getStringExtra("rubbishNumber"))
        assertTrue(screen.isFinishing)

        val cleaning = launch(CleanProgressActivity::class.java, progress)
        // After AppTest's idle(5), the progress screen has moved on to JunkCleanActivity and
        // passed the type along.
        idle(5)
        val done = shadowOf(cleaning).nextStartedActivity
        assertEquals(JunkCleanActivity::class.java.name, done.component!!.className)
        assertEquals(3, done.getIntExtra("type", 0))
    }

    @Test
    fun largeFilesDeletesTheChosenAndBackAsksFirst() {
        val chosen = file("Movies/big.mp4", 12L * 1024 * 1024)
        val kept = file("Download/large.zip", 11L * 1024 * 1024)
        val small = file("Download/small.zip", 1024)
        val screen = open(2)
        assertEquals("大文件清理", text(screen, R.id.tv_title))
        // Only the 11 MiB and 12 MiB files are listed, with the 12 MiB file first; the 1 KiB file
        // is left out.
        assertEquals(listOf(chosen.path, kept.path), rows(screen).map { it.path })

        tap(screen.findViewById(R.id.recycle), 0)
        // Large files start unselected: after one tap, the button shows only that file's 12.00MB.
        assertEquals("立即清理12.00MB", text(screen, R.id.tv_commit))
        click(screen.findViewById(R.id.tv_commit))
        confirmDialog()

        assertFalse(chosen.exists())
        assertTrue(kept.exists() && small.exists())
        assertEquals(2, shadowOf(screen).nextStartedActivity.getIntExtra("type", 0))

        val again = open(2)
        // On a fresh screen, back asks first; cancel in that dialog is what finishes the screen.
        again.onBackPressed()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask is ConfirmDialog && ask.isShowing)
        assertFalse(again.isFinishing)
        click(ask.findViewById(R.id.tv_cancel))
        assertTrue(again.isFinishing)
    }

    @Test
    fun backWhileScanningThenContinueStillListsTheFiles() {
        val big = file("Movies/big.mp4", 12L * 1024 * 1024)
        val scan = TestScheduler()
        // Holds the scan's io work until triggerActions, so back is pressed while the scan is
        // still running.
        RxJavaPlugins.setIoSchedulerHandler { scan }
        val screen = open(2)
        screen.onBackPressed()
        // tv_sure here continues rather than leaving; the pending scan then runs, and idle
        // delivers its result to the list.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        scan.triggerActions()
        idle()

        assertEquals(View.GONE, screen.findViewById<View>(R.id.rl_scaning).visibility)
        assertEquals(listOf(big.path), rows(screen).map { it.path })
        assertFalse(screen.isFinishing)
    }
}
