/*
 * Tests the audio list of SelectableFileActivity: eleven MediaStore audio rows and files are made,
 * ten are chosen and cleared, and the one left is checked in the adapter, in the provider and on
 * disk.
 */
package com.elviria.zzzhhsnm.boost

import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.main.adapter.FileSizeAdapter
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Audio from MediaStore, at most 10 chosen, deleted. */
@RunWith(RobolectricTestRunner::class)
class SelectableFileActivityTest : CleanScreenTest() {

    private val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    @Test
    fun audioDeletesAtMostTenChosenAndKeepsTheRest() {
        startMediaStore()
        // Sizes run from 1000 to 11000 bytes; the order on screen is read from the adapter rather
        // than assumed.
        val files = (1..11).map { mediaFile(audio, "Music/song$it.mp3", 1000L * it) }
        val screen = launch(SelectableFileActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as FileSizeAdapter
        val order = adapter.data.map { it.path }
        assertEquals(files.map { it.path }.toSet(), order.toSet())

        // The eleventh tap is refused, so only the last row in that order survives.
        chooseTooManyAndClear(screen, list, order.size, "已选择10个")
        assertEquals(listOf(order.last()), adapter.data.map { it.path })
        assertEquals(listOf(order.last()), mediaPaths(audio))
        assertEquals(listOf(order.last()), files.filter { it.exists() }.map { it.path })
    }
}
