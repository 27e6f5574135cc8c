package com.remote.bean

/**
 * One config value; status 1 means the value is published.
 */
data class ConfigItem(val configKey: String?, val configValue: String?, val status: Int?)
