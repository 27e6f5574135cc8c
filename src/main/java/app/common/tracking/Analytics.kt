package app.common.tracking

import com.umeng.analytics.MobclickAgent

/**
 * User properties for the analytics (Umeng).
 */
object Analytics {
    fun setProperty(key: String, value: String) {
        // Passes key and value to Umeng's user profile unchanged.
        MobclickAgent.userProfile(key, value)
    }
}
