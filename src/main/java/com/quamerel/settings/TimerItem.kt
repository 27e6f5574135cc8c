package com.quamerel.settings

import java.io.Serializable

/**
 * Serializable so an item can be passed through an Intent or Bundle extra.
 */
class TimerItem(
    var id: Int = 0,
    var imageString: Int = 2131492950,
    var data: String = "自定义",
    var isChecked: Boolean = false
) : Serializable
