package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start, not a test: does a phone launcher's part under Robolectric. The Application comes from the
 * manifest, the launcher activity is resolved from its MAIN/LAUNCHER filter and started, the main looper runs,
 * then the texts on the screen are printed and a picture of it is saved as target/start-screen.png.
 * Run: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = launch.component ?: app.packageManager.resolveActivity(launch, 0)!!.activityInfo
            .let { android.content.ComponentName(it.packageName, it.name) }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch.setComponent(component)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = mutableListOf<View>(activity.window.decorView)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { screen.add(it) }
        println("== ${component.className}")
        screen.forEach { root -> texts(root).forEach { println(it) } }

        val w = screen[0].width.coerceAtLeast(1)
        val h = screen[0].height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        screen.forEachIndexed { i, v ->
            if (i > 0) canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate(((w - v.width) / 2).toFloat(), ((h - v.height) / 2).toFloat().coerceAtLeast(0f))
            v.draw(canvas)
            canvas.restore()
        }
        val out = File("target/start-screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== picture: ${out.absolutePath}")
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
