package com.speedmeter.core.viewmodel

import androidx.lifecycle.MutableLiveData
import app.common.util.ToastUtils
import com.lorvono.app.BoostApplication
import com.renrotix.aaszxd.viewmodel.CoroutineViewModel
import com.zj.clear.speedrun.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Measures against the server named by the string resource server_base_url: the latency with
 * GET speed/ping, the download speed with GET speed/download?size=N. Results are set on the main
 * thread as (3, latency in ms), (5, bytes/s of one download) per sample and last (6, average
 * bytes/s over all samples).
 */
class SpeedTestViewModel : CoroutineViewModel() {

    class SpeedMessage(val type: Int, val value: Long)

    val speedLiveData = MutableLiveData<SpeedMessage?>()

    /**
     * Each timeout is 10 s. A stalled connect or read throws an IOException, which reset() turns
     * into a toast.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    private var job: Job? = null

    /**
     * Drops the last result (a new observer then gets null, not an old average) and starts a new
     * run, cancelling one that is still going.
     */
    fun reset() {
        // Cancelling first stops an earlier run from posting its samples among the new run's.
        job?.cancel()
        speedLiveData.value = null
        val baseUrl = BoostApplication.CONTEXT.getString(R.string.server_base_url)
        job = launchUI {
            try {
                // The best of a few round trips, rounded up to whole milliseconds.
                val pingNanos = withContext(Dispatchers.IO) {
                    (1..PINGS).minOf { fetch(baseUrl + "speed/ping").second }
                }
                // Rounds up to whole ms: 12_300_000 ns gives 13. fetch returns at least 1 ns, so
                // the latency shown is at least 1 ms.
                speedLiveData.value = SpeedMessage(3, (pingNanos + 999_999) / 1_000_000)
                var totalBytes = 0L
                var totalNanos = 0L
                repeat(SAMPLES) {
                    // The request blocks, so it runs on IO; the LiveData is then set back on the
                    // main dispatcher.
                    val (bytes, nanos) = withContext(Dispatchers.IO) {
                        fetch(baseUrl + "speed/download?size=" + SAMPLE_SIZE)
                    }
                    totalBytes += bytes
                    totalNanos += nanos
                    // Bytes per second: 2_097_152 bytes in 500_000_000 ns gives 4_194_304. The
                    // product stays far inside Long (5 × 2 MiB × 1e9 ≈ 1.05e16).
                    speedLiveData.value = SpeedMessage(5, bytes * 1_000_000_000L / nanos)
                }
                // This is total bytes over total time, not the mean of the five per-sample rates.
                speedLiveData.value = SpeedMessage(6, totalBytes * 1_000_000_000L / totalNanos)
            } catch (e: IOException) {
                // Only IOException is caught. CancellationException is not one, so a run cancelled
                // by reset() shows no toast.
                ToastUtils.show("测速失败，请稍后重试")
            }
        }
    }

    /** Reads the whole body; returns the bytes read and the nanoseconds from request to last byte. */
    private fun fetch(url: String): Pair<Long, Long> {
        val start = System.nanoTime()
        // use closes the response even when the status check throws.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP " + response.code)
            val input = response.body!!.byteStream()
            val buffer = ByteArray(8192)
            var bytes = 0L
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                bytes += read
            }
            // maxOf keeps the time at least 1 ns, so the rate divisions never divide by zero.
            return Pair(bytes, maxOf(1L, System.nanoTime() - start))
        }
    }

    companion object {
        private const val PINGS = 3
        private const val SAMPLES = 5
        /**
         * 2 MiB is 2_097_152 bytes per sample.
         */
        private const val SAMPLE_SIZE = 2L * 1024 * 1024
    }
}
