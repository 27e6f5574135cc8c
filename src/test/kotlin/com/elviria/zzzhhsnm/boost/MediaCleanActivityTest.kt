package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SingleButtonDialog
import com.main.adapter.ImageItemAdapter
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 4 (issue 7): photos and videos from MediaStore, at most 10 chosen, deleted. */
@RunWith(RobolectricTestRunner::class)
class MediaCleanActivityTest : CleanScreenTest() {

    private val photos = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    private val videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

    @Before
    fun setUpMediaStore() = startMediaStore()

    private fun open(fileType: Int) = launch(
        MediaCleanActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MediaCleanActivity::class.java).putExtra("file_type", fileType)
    )

    @Test
    fun photosAndVideosDeletesAtMostTenChosenAndKeepsTheRest() {
        val files = (1..2).map { mediaFile(videos, "Movies/v$it.mp4", 4096) } +
            (1..9).map { mediaFile(photos, "DCIM/p$it.jpg", 2048) }
        val screen = open(1)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as ImageItemAdapter
        assertEquals(files.map { it.path }.toSet(), adapter.data.map { it.path }.toSet())

        val order = adapter.data.map { it.path }
        order.indices.forEach { tap(list, it) }
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择10张", text(screen, R.id.tv_select_count))
        click(screen.findViewById(R.id.tv_clear))
        confirmDialog()

        assertTrue(ShadowDialog.getLatestDialog() is SingleButtonDialog)
        val left = order.last()
        assertEquals(listOf(left), adapter.data.map { it.path })
        assertEquals(listOf(left), (mediaPaths(photos) + mediaPaths(videos)))
        assertEquals(listOf(left), files.filter { it.exists() }.map { it.path })
    }

    @Test
    fun fileTypeTwoListsPhotosAndThreeVideos() {
        val photo = mediaFile(photos, "DCIM/p.jpg", 2048)
        val video = mediaFile(videos, "Movies/v.mp4", 4096)
        val photoScreen = open(2)
        assertEquals("图片专清", text(photoScreen, R.id.tv_title))
        assertEquals(listOf(photo.path), (photoScreen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ImageItemAdapter).data.map { it.path })
        val videoScreen = open(3)
        assertEquals("短视频专清", text(videoScreen, R.id.tv_title))
        assertEquals(listOf(video.path), (videoScreen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ImageItemAdapter).data.map { it.path })
    }
}
