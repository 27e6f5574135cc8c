package app.net.client

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs stubs/server/Server.java as a subprocess on the port of the app's server_base_url (18080),
 * with a data file and a feedback file of the test's own.
 */
object ServerStandIn {
    const val PORT = 18080
    val dir: File = File("target/server-stand-in").apply { mkdirs() }
    val data = File(dir, "data.json")
    val feedback = File(dir, "feedback.log")
    private var process: Process? = null

    /** Starts the stand-in (once) with [json] as its data file; the data file is re-read per request. */
    fun start(json: String = File("stubs/server/data.json").readText()) {
        // The data file is written before the alive check, so a server already running serves the
        // new data on its next request.
        data.writeText(json)
        // A second start only swaps the data file.
        if (process?.isAlive == true) return
        // Waits up to 5 s for an earlier server on the port to stop answering.
        val free = System.currentTimeMillis() + 5_000
        while (ping() && System.currentTimeMillis() < free) Thread.sleep(100) // another class's stand-in going down
        check(!ping()) { "port $PORT is already served by another process" }
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(java, "stubs/server/Server.java", "$PORT", data.path, feedback.path)
            .redirectErrorStream(true).redirectOutput(File(dir, "server.out")).start()
        process = p
        val deadline = System.currentTimeMillis() + 30_000
        while (!ping()) {
            // A dead process means startup failed; its output goes into the failure message.
            check(p.isAlive) { "server stand-in exited (port $PORT busy?): " + File(dir, "server.out").readText() }
            check(System.currentTimeMillis() < deadline) { "server stand-in did not answer" }
            Thread.sleep(100)
        }
    }

    fun stop() {
        process?.destroy()
        // waitFor returns only after the process has exited, so a following start does not race it
        // for the port.
        process?.waitFor()
        process = null
    }

    private fun ping(): Boolean = try {
        (URL("http://127.0.0.1:$PORT/speed/ping").openConnection() as HttpURLConnection).run {
            // A short connect timeout keeps each poll quick. Any exception counts as no answer.
            connectTimeout = 500
            responseCode == 200
        }
    } catch (e: Exception) {
        false
    }
}
