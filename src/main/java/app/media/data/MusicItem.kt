package app.media.data

/**
 * An audio row of MediaStore.
 */
class MusicItem(val id: Long, val name: String, val path: String, val size: Long) {
    /**
     * Selection state for the list; every item starts unselected.
     */
    var isSelected = false
}
