/*
 * Lists audio rows from MediaStore and deletes them through deleteMedia, which removes both the
 * row and the file.
 */
package app.media.data

import android.content.Context
import android.provider.MediaStore
import app.media.deleteMedia
import java.io.File

/**
 * Audio files on external storage, read from MediaStore, newest first.
 */
class MusicRepository private constructor(private val context: Context) {

    /**
     * Rebuilt by a new query on every access, and a null cursor yields an empty list.
     */
    val musics: MutableList<MusicItem>
        get() {
            val items = ArrayList<MusicItem>()
            val projection = arrayOf(
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE
            )
            context.contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC"
            )?.use {
                while (it.moveToNext()) {
                    // Index 2 is DATA, so rows with no path are skipped, and a missing name falls
                    // back to the file name taken from the path.
                    val path = it.getString(2) ?: continue
                    items.add(MusicItem(it.getLong(0), it.getString(1) ?: File(path).name, path, it.getLong(3)))
                }
            }
            return items
        }

    fun remove(item: MusicItem): Boolean =
        deleteMedia(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id, item.path)

    companion object {
        fun getInstance(context: Context) = MusicRepository(context.applicationContext)
    }
}
