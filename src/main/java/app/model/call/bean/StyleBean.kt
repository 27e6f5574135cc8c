package app.model.call.bean

/**
 * One call style in CallStyleActivity: its number (1..4), its preview image and whether it is
 * the one picked.
 */
class StyleBean(
    val value: Int,
    val imageRes: Int,
    var selected: Boolean
)
