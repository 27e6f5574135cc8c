package app.thirdparty.init.sdk

import android.content.Context
import app.base.core.init.manager.sdk.Initializer

/**
 * The ad SDK's start-up. The ad SDK is not part of this build (ad slots stay empty), so there is
 * nothing to start.
 */
class SdkInitializer : Initializer {
    /**
     * Does nothing, so calling it any number of times has no effect.
     */
    override fun init(context: Context) {
    }
}
