/*
 * Checks the storage scan hub with a StatFs registered for the data directory, then follows three
 * of its entries by the Intents they start.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Environment
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

/** The storage scan hub. */
@RunWith(RobolectricTestRunner::class)
class ScanProgressActivity2Test : CleanScreenTest() {

    @Test
    fun showsUsedShareThenOpensApkPhotoVideoAndAudioCleaning() {
        // 32 GiB in 4 KiB blocks, 12 GiB of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 * 1024 * 1024, 3 * 1024 * 1024, 3 * 1024 * 1024)
        val scan = launch(ScanProgressActivity2::class.java)

        // 20 of 32 GiB used is 62.5 %, shown as 62; the next line shows used and total in GB with
        // one decimal.
        assertEquals("62", text(scan, R.id.tv_opt_score))
        assertEquals("已用/共：20.0GB/32.0GB", text(scan, R.id.tv_av_tot_memory))
        assertEquals("扫描完成", text(scan, R.id.tv_scan_state))

        // Each entry starts a different screen; the photo and video entry passes file_type 1,
        // which lists both kinds.
        click(scan.findViewById(R.id.ll_azb))
        assertEquals(ApkCleanActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)
        click(scan.findViewById(R.id.ll_sptp))
        val media = shadowOf(scan).nextStartedActivity
        assertEquals(MediaCleanActivity::class.java.name, media.component!!.className)
        assertEquals(1, media.getIntExtra("file_type", 0))
        click(scan.findViewById(R.id.ll_ypwj))
        assertEquals(SelectableFileActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)
    }
}
