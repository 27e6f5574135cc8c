package com.model.bean

/**
 * A junk category card: icon (mipmap), name, a free text, size in bytes and whether it is
 * selected for cleaning.
 */
data class ImageItem(val src: Int, val name: String, val text: String, val size: Long, var checked: Boolean)
