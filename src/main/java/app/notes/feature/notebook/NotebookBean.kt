package app.notes.feature.notebook

/**
 * One note. Order 0 means not saved yet; a saved note's order is its id in NotebookRepository.
 */
class NotebookBean(
    var order: Int = 0,
    var pictureIds: IntArray? = null,
    var title: String? = null,
    var content: String? = null,
    var picture: Picture? = null
)
