package com.elviria.zzzhhsnm.boost

import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SingleButtonDialog
import com.main.adapter.FileSizeAdapter
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 5 (issue 7): audio from MediaStore, at most 10 chosen, deleted. */
@RunWith(RobolectricTestRunner::class)
class SelectableFileActivityTest : CleanScreenTest() {

    private val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    @Test
    fun audioDeletesAtMostTenChosenAndKeepsTheRest() {
        startMediaStore()
        val files = (1..11).map { mediaFile(audio, "Music/song$it.mp3", 1000L * it) }
        val screen = launch(SelectableFileActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as FileSizeAdapter
        val order = adapter.data.map { it.path }
        assertEquals(files.map { it.path }.toSet(), order.toSet())

        order.indices.forEach { tap(list, it) }
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择10个", text(screen, R.id.tv_select_count))
        click(screen.findViewById(R.id.tv_clear))
        confirmDialog()

        assertTrue(ShadowDialog.getLatestDialog() is SingleButtonDialog)
        assertEquals(listOf(order.last()), adapter.data.map { it.path })
        assertEquals(listOf(order.last()), mediaPaths(audio))
        assertEquals(listOf(order.last()), files.filter { it.exists() }.map { it.path })
    }
}
