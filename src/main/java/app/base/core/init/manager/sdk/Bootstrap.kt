package app.base.core.init.manager.sdk

import android.content.Context
import com.lorvono.app.BoostApplication

/**
 * One SDK's start-up step.
 */
interface Initializer {
    fun init(context: Context)
}

/**
 * Runs the given SDK start-up steps in order with the application context.
 */
object Bootstrap {
    fun install(vararg initializers: Initializer) {
        // Runs in argument order on the calling thread; an exception stops the steps after it.
        initializers.forEach { it.init(BoostApplication.CONTEXT) }
    }
}
