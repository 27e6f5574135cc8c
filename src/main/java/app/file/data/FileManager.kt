package app.file.data

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Scans external storage for install packages and large files, and deletes them.
 */
class FileManager private constructor() {

    /** Files of at least LARGE_FILE_SIZE bytes, biggest first, with item type 4. */
    val largeFile: MutableList<FileItem?>
        get() = allFiles().filter { it.length() >= LARGE_FILE_SIZE }.sortedByDescending { it.length() }
            .mapTo(arrayListOf()) { toItem(it, 4) }

    /** Type 1 is install packages (.apk files); no other type is asked for. */
    fun getFilesByType(type: Int): MutableList<FileItem> =
        if (type != 1) arrayListOf()
        else allFiles().filter { it.name.endsWith(".apk", true) }.mapTo(arrayListOf()) { toItem(it, type) }

    /**
     * delete() fails on a non-empty folder, so folders go through deleteCache.
     */
    fun deleteFile(path: String): Boolean = File(path).delete()

    /**
     * Removes the folder with its contents; false if any part could not be deleted.
     */
    fun deleteCache(path: String): Boolean = File(path).deleteRecursively()

    fun deleteApk(path: String): Boolean = deleteFile(path)

    /**
     * Walks all of external storage on every call; neither list reuses an earlier scan.
     */
    private fun allFiles(): Sequence<File> =
        Environment.getExternalStorageDirectory().walkTopDown().filter { it.isFile }

    private fun toItem(file: File, type: Int) =
        FileItem(file.nameWithoutExtension, file.lastModified(), file.length(), false, file.path, type)

    companion object {
        // 10 MB: 10 * 1024 * 1024 = 10485760 bytes.
        const val LARGE_FILE_SIZE = 10L * 1024 * 1024

        // Returns a new FileManager on each call; the context is not kept.
        fun getInstance(context: Context) = FileManager()
    }
}
