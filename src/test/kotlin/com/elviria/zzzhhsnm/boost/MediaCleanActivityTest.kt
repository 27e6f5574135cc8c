/*
 * Tests the media cleaning screen against the MediaStoreRows provider, which setUpMediaStore
 * registers before each test. Each file is created on disk and as a MediaStore row. The screen is
 * opened with a file_type extra, and the results are checked in the adapter, in the provider and
 * on disk.
 */
package com.elviria.zzzhhsnm.boost

import android.content.Intent
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.main.adapter.ImageItemAdapter
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Photos and videos from MediaStore, at most 10 chosen, deleted. */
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
        // Eleven files, one more than a single clean may take: two videos and nine photos.
        val files = (1..2).map { mediaFile(videos, "Movies/v$it.mp4", 4096) } +
            (1..9).map { mediaFile(photos, "DCIM/p$it.jpg", 2048) }
        val screen = open(1)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as ImageItemAdapter
        // Compared as sets; the order the test relies on is read from the adapter below rather
        // than assumed. file_type 1 lists both collections.
        assertEquals(files.map { it.path }.toSet(), adapter.data.map { it.path }.toSet())

        val order = adapter.data.map { it.path }
        chooseTooManyAndClear(screen, list, order.size, "已选择10张")
        // The eleventh tap is refused, so the one row left after clearing is the last in the
        // adapter's order. It must remain in the provider and on disk.
        val left = order.last()
        assertEquals(listOf(left), adapter.data.map { it.path })
        assertEquals(listOf(left), (mediaPaths(photos) + mediaPaths(videos)))
        assertEquals(listOf(left), files.filter { it.exists() }.map { it.path })
    }

    @Test
    fun fileTypeTwoListsPhotosAndThreeVideos() {
        val photo = mediaFile(photos, "DCIM/p.jpg", 2048)
        val video = mediaFile(videos, "Movies/v.mp4", 4096)
        // file_type 2 lists only the photo collection and file_type 3 only the video one, each
        // under its own title.
        val photoScreen = open(2)
        assertEquals("图片专清", text(photoScreen, R.id.tv_title))
        assertEquals(listOf(photo.path), (photoScreen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ImageItemAdapter).data.map { it.path })
        val videoScreen = open(3)
        assertEquals("短视频专清", text(videoScreen, R.id.tv_title))
        assertEquals(listOf(video.path), (videoScreen.findViewById<RecyclerView>(R.id.recycler_view).adapter as ImageItemAdapter).data.map { it.path })
    }
}
