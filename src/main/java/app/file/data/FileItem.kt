package app.file.data

/**
 * A file found on external storage. name is the file name without its suffix; date is the last
 * modification time in milliseconds. type says how FileCleanActivity deletes it: 1, 4 and 5 as a
 * plain file, 2 as a cache folder, 3 as an apk.
 */
class FileItem(
    val name: String,
    val date: Long,
    val size: Long,
    var isSelect: Boolean,
    val path: String,
    val type: Int
)
