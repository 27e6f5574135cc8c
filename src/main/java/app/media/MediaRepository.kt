/*
 * Queries MediaStore for image and video rows and deletes them. Photos and videos share query,
 * which picks its columns by type. Deletion goes through the file-level deleteMedia, which removes
 * both the MediaStore row and the file. Instances hold the application context.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Photos and videos on external storage, read from MediaStore, newest first.
 */
class MediaRepository private constructor(private val context: Context) {

    fun photos(): List<MediaItem> = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)

    fun videos(): List<MediaItem> = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2)

    fun delete(item: MediaItem): Boolean = deleteMedia(
        context,
        if (item.type == 2) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        item.id, item.path
    )

    /**
     * Type 2 adds the duration column at index 4, while other types read only indices 0 to 3, so
     * the projection order must match the getters below.
     */
    private fun query(uri: Uri, type: Int): List<MediaItem> {
        val items = ArrayList<MediaItem>()
        val projection = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE
        ) + if (type == 2) arrayOf(MediaStore.Video.VideoColumns.DURATION) else arrayOf()
        context.contentResolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")?.use {
            while (it.moveToNext()) {
                // Rows without a path are skipped, and a missing display name falls back to the
                // file's own name.
                val path = it.getString(2) ?: continue
                items.add(
                    MediaItem(
                        it.getLong(0), it.getString(1) ?: File(path).name, path, it.getLong(3), type,
                        if (type == 2) it.getLong(4) else 0L
                    )
                )
            }
        }
        return items
    }

    companion object {
        fun get(context: Context) = MediaRepository(context.applicationContext)
    }
}

/** Removes the MediaStore row [id] under [uri] and the file at [path]; true when the file is gone. */
fun deleteMedia(context: Context, uri: Uri, id: Long, path: String): Boolean {
    // A SecurityException from the row delete is swallowed, so the file delete still runs.
    try {
        context.contentResolver.delete(ContentUris.withAppendedId(uri, id), null, null)
    } catch (e: SecurityException) {
    }
    val file = File(path)
    // True when the file was already absent or File.delete succeeds; the outcome of the row delete
    // does not count.
    return !file.exists() || file.delete()
}
