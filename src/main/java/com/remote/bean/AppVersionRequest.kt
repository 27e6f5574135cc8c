package com.remote.bean

/**
 * Body of the config request: which app, which channel and which config key.
 */
class AppVersionRequest {
    /**
     * Each field stays null until the caller sets it.
     */
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
