/*
 * Drives the notebook screens through their views under Robolectric. Helpers open the editor from
 * the list's add button or from a row, fill in title and content, and press save. Each editor is
 * launched from the intent the list started, so list and editor are separate activities. Tests
 * then check the list adapter's data, relaunch the list to prove the notes were stored, and query
 * NotebookRepository directly.
 */
package com.draritor.edit

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.notes.feature.notebook.NotebookBean
import app.notes.feature.notebook.NotebookRepository
import com.zj.clear.speedrun.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/**
 * The notebook: list, add, edit and delete through NotebookListActivity and
 * AddNotebookActivity, stored by NotebookRepository.
 */
@RunWith(RobolectricTestRunner::class)
class NotebookTest : AppTest() {

    /**
     * Reads the adapter's backing list, not drawn rows, so every note counts whether laid out or
     * not.
     */
    private fun rows(list: Activity): List<NotebookBean> =
        (list.findViewById<RecyclerView>(R.id.recycler_notebook).adapter as NotebookAdapter).data

    private fun titles(list: Activity) = rows(list).map { it.title }

    /** Opens the editor from [list] (the add button, or row [position]) and returns it. */
    private fun openEditor(list: Activity, position: Int = -1): AddNotebookActivity {
        // A negative position means the add button; 0 and up opens that row's note.
        if (position < 0) {
            click(list.findViewById(R.id.iv_notebook_add))
        } else {
            val rv = list.findViewById<RecyclerView>(R.id.recycler_notebook)
            // Measure and layout create the row holders; without them
            // findViewHolderForAdapterPosition returns null and the !! throws.
            rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
            click(rv.findViewHolderForAdapterPosition(position)!!.itemView)
        }
        // nextStartedActivity takes the intent from the queue, so each call picks up the one the
        // latest click started.
        return launch(AddNotebookActivity::class.java, shadowOf(list).nextStartedActivity)
    }

    private fun fill(editor: Activity, title: String, content: String) {
        editor.findViewById<TextView>(R.id.et_add_notebook_title).text = title
        editor.findViewById<TextView>(R.id.et_add_notebook_content).text = content
    }

    /**
     * Returns the editor so a caller can inspect its toast or finishing state after a refused
     * save.
     */
    private fun add(list: Activity, title: String, content: String): AddNotebookActivity {
        val editor = openEditor(list)
        fill(editor, title, content)
        click(editor.findViewById(R.id.tv_add_notebook_save))
        return editor
    }

    @Test
    fun twoNotesAreListedAndSurviveANewActivityWithTheirPicture() {
        val list = launch(NotebookListActivity::class.java)
        val first = openEditor(list)
        fill(first, "Shopping", "milk")
        click(first.findViewById(R.id.iv_notebook_picture_add))
        // The picture picker is a dialog fragment found by its tag; the test relies on grid row 1
        // giving notebook_picture_2.
        val picker = (first as FragmentActivity).supportFragmentManager
            .findFragmentByTag("notebookPictureDialog") as PictureDialogFragment
        val grid = picker.requireView().findViewById<RecyclerView>(R.id.recycler_picture)
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        click(grid.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_notebook_picture_show).visibility)
        click(first.findViewById(R.id.tv_add_notebook_save))
        // A successful save closes the editor.
        assertTrue(first.isFinishing)
        add(list, "Work", "report")

        assertEquals(listOf("Shopping", "Work"), titles(list))
        // A fresh list can only show the notes if they were stored, and in the order they were
        // added.
        val again = launch(NotebookListActivity::class.java)
        assertEquals(listOf("Shopping", "Work"), titles(again))
        assertEquals(listOf("milk", "report"), rows(again).map { it.content })
        // The picture is kept as its drawable resource id.
        assertEquals(R.drawable.notebook_picture_2, rows(again)[0].picture!!.resId)
    }

    /** A list with the notes A and B added through it. */
    private fun listOfAAndB(): Activity = launch(NotebookListActivity::class.java).also {
        add(it, "A", "a")
        add(it, "B", "b")
    }

    @Test
    fun editingOneKeepsTheOtherAndALaterNoteTakesANewOrder() {
        val list = listOfAAndB()

        // Row 0 opens the editor already filled with A's title, so saving changes A in place
        // rather than adding a note.
        val editor = openEditor(list, 0)
        assertEquals("A", editor.findViewById<TextView>(R.id.et_add_notebook_title).text.toString())
        fill(editor, "A2", "a2")
        click(editor.findViewById(R.id.tv_add_notebook_save))
        // The open list shows the edit without a relaunch.
        assertEquals(listOf("A2", "B"), titles(list))

        add(list, "C", "c")
        assertEquals(listOf("A2", "B", "C"), titles(launch(NotebookListActivity::class.java)))
        // All three notes hold distinct order values, so C reused neither A's nor B's.
        assertEquals(3, NotebookRepository.notebooks().map { it.order }.distinct().size)
    }

    @Test
    fun deletingOneAfterConfirmationLeavesTheOther() {
        val list = listOfAAndB()

        val editor = openEditor(list, 0)
        click(editor.findViewById(R.id.iv_delete))
        // Delete first asks for confirmation; tv_sure in the latest dialog confirms it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure))
        assertTrue(editor.isFinishing)
        assertEquals(listOf("B"), titles(list))
        assertEquals(listOf("B"), titles(launch(NotebookListActivity::class.java)))
    }

    @Test
    fun emptyTitleOrContentIsRefusedWithItsToast() {
        val list = launch(NotebookListActivity::class.java)
        // The title is checked first: an empty title gives the title toast, then an empty content
        // gives the content toast, and neither attempt stores a note or closes the editor.
        val editor = add(list, "", "content")
        assertEquals("请编辑云签标题", ShadowToast.getTextOfLatestToast())
        fill(editor, "title", "")
        click(editor.findViewById(R.id.tv_add_notebook_save))
        assertEquals("请编辑云签内容", ShadowToast.getTextOfLatestToast())
        assertFalse(editor.isFinishing)
        assertTrue(NotebookRepository.notebooks().isEmpty())
        assertTrue(titles(list).isEmpty())
    }
}
