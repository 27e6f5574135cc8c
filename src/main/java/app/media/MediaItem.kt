package app.media

/**
 * A photo (type 1) or video (type 2) row of MediaStore; duration in milliseconds, 0 for photos.
 */
class MediaItem(
    val id: Long,
    val name: String,
    val path: String,
    val size: Long,
    val type: Int,
    val duration: Long = 0L
) {
    /**
     * Selection state for the list; it does not come from MediaStore and starts false.
     */
    var isSelected = false
}
