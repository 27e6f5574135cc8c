/*
 * Serializable, mutable holder for three integer timer settings, with defaults.
 */
package com.quamerel.settings

import java.io.Serializable

class TimerConfig(var type: Int = 2, var data: Int = 0, var customType: Int = 0) : Serializable
