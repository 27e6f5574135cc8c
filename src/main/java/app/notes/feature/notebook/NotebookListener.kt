package app.notes.feature.notebook

/** Told "add" after a note is saved and "delete" after one is deleted. */
interface NotebookListener {
    /**
     * Receives plain text, so implementations must match the exact strings.
     */
    fun onStatusChanged(status: String)
}
