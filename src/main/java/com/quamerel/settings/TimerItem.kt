/*
 * Serializable list entry pairing an id, image resource, label and checked flag, defaulting to the
 * custom-category icon.
 */
package com.quamerel.settings

import java.io.Serializable

import com.zj.clear.speedrun.R

class TimerItem(
    var id: Int = 0,
    var imageString: Int = R.mipmap.ic_category_custom,
    var data: String = "自定义",
    var isChecked: Boolean = false
) : Serializable
