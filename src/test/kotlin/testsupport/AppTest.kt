package testsupport

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * What the screen tests share: ViewClicks' 2 s debounce (RxJava 1 computation scheduler) runs on a
 * test clock that [click] moves, the screens [launch] starts are destroyed afterwards, and Koin is
 * stopped. With [rx2OnCallingThread], RxJava 2 io and main-thread work runs on the calling thread.
 */
abstract class AppTest(private val rx2OnCallingThread: Boolean = false) {

    /** The clock of ViewClicks' 2 s debounce. */
    protected val clickClock = TestScheduler()
    protected val controllers = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun holdClickClock() {
        if (rx2OnCallingThread) {
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        }
        RxJavaHooks.setOnComputationScheduler { clickClock }
    }

    @After
    fun destroyScreens() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        if (rx2OnCallingThread) {
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
        RxJavaHooks.reset()
        stopKoin()
    }

    protected open fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    protected fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    protected fun click(view: View) {
        clickClock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.performClick()
        settle()
    }

    /** What [click] runs after the tap: the main looper's work that is due. */
    protected open fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
    }
}
