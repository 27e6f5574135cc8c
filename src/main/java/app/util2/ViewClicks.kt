/*
 * Turns view clicks into callbacks through RxView and drops repeats. onClickDebounced passes the
 * first click, then ignores clicks for two seconds, and onClickThrottled does the same for 200 ms.
 */
package app.util2

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ViewClicks {

    fun onClickDebounced(view: View, onEvent: ClickListener) {
        // throttleFirst starts each window at an accepted click: clicks at 0 s and 2.1 s pass, one
        // at 1.5 s is dropped.
        RxView.clicks(view)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { dispatchClick(onEvent, it) }
    }

    fun onClickDebounced(view: View, block: () -> Unit) {
        onClickDebounced(view, object : ClickListener {
            override fun perform() = block()
        })
    }

    private fun dispatchClick(onEvent: ClickListener, v: Void?) {
        onEvent.perform()
    }

    fun onClickThrottled(view: View, onEvent: ClickListener) {
        RxView.clicks(view)
            .throttleFirst(200L, TimeUnit.MILLISECONDS)
            .subscribe { dispatchFastClick(onEvent, it) }
    }

    private fun dispatchFastClick(onEvent: ClickListener, v: Void?) {
        onEvent.perform()
    }

    interface ClickListener {
        fun perform()
    }

}
