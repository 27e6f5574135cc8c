package com.elviria.zzzhhsnm.boost

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.provider.MediaStore
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SingleButtonDialog
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest
import java.io.File
import java.io.RandomAccessFile

/**
 * What the storage-cleaning tests share: the screens' RxJava 2 work runs on the calling thread,
 * ViewClicks' 2 s debounce runs on a test clock, files are made under Robolectric's external
 * storage, and a tall screen lays out every list row.
 */
@Config(qualifiers = "w360dp-h1400dp")
abstract class CleanScreenTest : AppTest(rx2OnCallingThread = true) {

    protected val storage: File get() = Environment.getExternalStorageDirectory()

    override fun settle() {
        // idle runs what a click posted before the test reads the screen.
        idle()
    }

    /** Taps the row at [position] as a finger would. */
    protected fun tap(list: RecyclerView, position: Int) {
        // The !! fails if the row is not laid out; idle then runs what the click posted.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** Presses the positive button (tv_sure) of the dialog on top. */
    protected fun confirmDialog() = click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))

    /**
     * Taps the [rows] first rows of [list], more than the 10 a clean may take: checks the refusal
     * and the [chosen] count, then clears, confirms and checks the dialog that follows.
     */
    protected fun chooseTooManyAndClear(screen: Activity, list: RecyclerView, rows: Int, chosen: String) {
        (0 until rows).forEach { tap(list, it) }
        // The tap past the tenth is refused with this toast, and the count stays at 10.
        assertEquals("一次最多删除10个文件", ShadowToast.getTextOfLatestToast())
        assertEquals(chosen, text(screen, R.id.tv_select_count))
        click(screen.findViewById(R.id.tv_clear))
        confirmDialog()

        // After the clean a single-button dialog is on top.
        assertTrue(ShadowDialog.getLatestDialog() is SingleButtonDialog)
    }

    protected fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** A file of [size] bytes (sparse, so large files cost nothing) under external storage. */
    protected fun file(path: String, size: Long): File = File(storage, path).also {
        // Makes missing folders, so nested paths work on an empty storage.
        it.parentFile!!.mkdirs()
        RandomAccessFile(it, "rw").use { f -> f.setLength(size) }
    }

    /** Registers the MediaStore stand-in; rows then go in and out through the app's ContentResolver. */
    protected fun startMediaStore() {
        // Requests to MediaStore.AUTHORITY URIs now reach MediaStoreRows.
        Robolectric.setupContentProvider(MediaStoreRows::class.java, MediaStore.AUTHORITY)
    }

    /** A file under external storage and its row in the MediaStore [collection]. */
    protected fun mediaFile(collection: Uri, path: String, size: Long): File = file(path, size).also {
        // The row carries the path, name and size, so the screen can find the file through the
        // row.
        RuntimeEnvironment.getApplication().contentResolver.insert(collection, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, it.path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, it.name)
            put(MediaStore.MediaColumns.SIZE, size)
        })
    }

    /** The file paths of the rows left in [collection]. */
    protected fun mediaPaths(collection: Uri): List<String> = RuntimeEnvironment.getApplication().contentResolver
        .query(collection, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
}

/**
 * Stands in for the phone's MediaStore provider, which Robolectric does not have: rows kept per
 * collection URI, read with the asked columns, deleted by item URI.
 */
class MediaStoreRows : ContentProvider() {
    /**
     * Keyed by collection path, so each MediaStore collection keeps its own rows.
     */
    private val tables = mutableMapOf<String, MutableList<ContentValues>>()
    /**
     * Ids are unique across all collections and start at 1.
     */
    private var nextId = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A copy of the values with _ID added; the caller's ContentValues gets no _ID.
        val row = ContentValues(values).apply { put(BaseColumns._ID, nextId++) }
        tables.getOrPut(uri.path!!) { mutableListOf() }.add(row)
        // The item URI is the collection URI plus the id, e.g. …/media/1, which is what delete
        // takes.
        return ContentUris.withAppendedId(uri, row.getAsLong(BaseColumns._ID))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        // With no projection only _ID comes back; selection, arguments and sort are not used.
        val columns = projection ?: arrayOf(BaseColumns._ID)
        return MatrixCursor(columns).apply { tables[uri.path].orEmpty().forEach { row -> addRow(columns.map { row.get(it) }) } }
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val id = ContentUris.parseId(uri)
        // The item URI's parent path names the collection; returns 1 if a row with that id was
        // removed, else 0.
        return if (tables[uri.path!!.substringBeforeLast('/')]?.removeIf { it.getAsLong(BaseColumns._ID) == id } == true) 1 else 0
    }

    /**
     * Rows never change; always reports 0 updated.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
