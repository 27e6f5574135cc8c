/*
 * Edits one notebook entry that start hands over through companion fields rather than the Intent,
 * then writes it back to NotebookRepository and tells the listener. initViews decides between a
 * new entry (order 0) and an existing one, filling the fields and the editor views. initData wires
 * the clicks and the text watchers. The save button's enabled state follows canSave, while its
 * click checks both texts again before saveNotebook copies order, pictureIds, the texts and
 * picture onto the bean. Every change to the picture field goes through refreshPictureViews, so
 * the add, show and delete icons stay consistent.
 */
package com.draritor.edit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.ViewClicks
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.common.util.ToastUtils
import app.util.notebookId
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import com.elviria.zzzhhsnm.base.BaseActivity
import app.notes.feature.notebook.DeleteDialog
import app.notes.feature.notebook.NotebookBean
import app.notes.feature.notebook.NotebookListener
import app.notes.feature.notebook.NotebookRepository
import app.notes.feature.notebook.Picture
import com.zj.clear.speedrun.R

class AddNotebookActivity : BaseActivity() {
    /**
     * The bean and listener are held statically because start puts nothing in the Intent; nothing
     * shown clears them, so they stay set after the activity finishes until the next start
     * overwrites them.
     */
    companion object {
        private var notebook: NotebookBean? = null
        private var listener: NotebookListener? = null

        /**
         * Use this instead of a plain Intent: initViews reads notebook, so starting the activity
         * another way leaves the previous call's bean (or null) in place.
         */
        fun start(activity: Activity, notebookBean: NotebookBean, notebookListener: NotebookListener?) {
            notebook = notebookBean
            listener = notebookListener
            val intent = Intent(activity, AddNotebookActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Order 0 marks an unsaved entry; initViews replaces it with the next id for new entries.
     */
    private var order = 0
    private var pictureIds: IntArray? = null
    private var title: String? = ""
    private var content: String? = ""
    private var picture: Picture? = null
    private var pictureDialog: PictureDialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_notebook
    }

    override fun initViews() {
        val rootView = findViewById<FrameLayout>(R.id.tifwygt_redp_kziqgcx)
        prepareViewGroup(this, rootView)

        // A bean with order 0 is new. For example, an empty repository gives order 1, and
        // notebooks present with notebookId at 4 give order 5. A null notebook falls into the else
        // branch, which shows the delete icon and sets order 0 and the default picture.
        if (notebook != null && notebook?.order == 0) {
            order = if (NotebookRepository.notebooks().size == 0) 1 else notebookId + 1
            pictureIds = notebook?.pictureIds
        } else {
            val delete = findViewById<ImageView>(R.id.iv_delete)
            delete.visibility = View.VISIBLE
            order = notebook?.order ?: 0
            pictureIds = notebook?.pictureIds
            title = notebook?.title
            content = notebook?.content
            // An existing entry without a picture gets a default one, so editing it shows a
            // picture even though the bean held null.
            picture = notebook?.picture ?: Picture(R.drawable.ic_thumbsup)
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).setText(title)
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).setText(content)
            // Focus is cleared after setText so neither field holds focus when the screen opens.
            findViewById<NotebookEditText>(R.id.et_add_notebook_title).clearFocus()
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).clearFocus()
        }
        // Runs for both branches, so a new entry starts with the add icon and an edited one with
        // its picture.
        refreshPictureViews()
    }

    override fun initData(bundle: Bundle?) {
        // Both flags are written as true on every open of this screen.
        PrefUtils.put("isFirst", true)
        PrefUtils.put("isFirst4", true)

        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_add_notebook_top))
        StatusBarUtils.setLightStatusBar(this, true)
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_add_notebook_back),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    finish()
                }
            })

        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_notebook_picture_add),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    invokeCallbackSafe(this@AddNotebookActivity) {
                        showPictureDialog()
                    }
                }
            })

        findViewById<NotebookEditText>(R.id.et_add_notebook_title)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                // Both watchers recompute the same rule, so after any edit the save button is
                // enabled only while title and content are both non-empty.
                override fun afterTextChanged(editable: Editable?) {
                    findViewById<TextView>(R.id.tv_add_notebook_save).isEnabled = canSave()
                }
            })
        findViewById<NotebookEditText>(R.id.et_add_notebook_content)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    findViewById<TextView>(R.id.tv_add_notebook_save).isEnabled = canSave()
                }
            })

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_add_notebook_save),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    // Checks the title before the content and stops at the first empty one with a
                    // toast, so saveNotebook only runs with both texts filled.
                    if (TextUtils.isEmpty(
                            findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.toString()
                        )
                    ) {
                        ToastUtils.show("请编辑云签标题")
                        return
                    }
                    if (TextUtils.isEmpty(
                            findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.toString()
                        )
                    ) {
                        ToastUtils.show("请编辑云签内容")
                        return
                    }
                    invokeCallbackSafe(this@AddNotebookActivity) {
                        saveNotebook()
                    }
                }
            })

        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_notebook_picture_delete),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    // Only the picture field and the views change here; the bean keeps its old
                    // picture unless the user saves, so going back discards the removal.
                    picture = null
                    refreshPictureViews()
                }
            })

        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_delete),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    invokeCallbackSafe(this@AddNotebookActivity) {
                        val deleteDialog = DeleteDialog(this@AddNotebookActivity)
                        deleteDialog.setConfirmListener(object : DeleteDialog.ConfirmListener {
                            // Removes the bean from the repository and reports "delete" so the
                            // list screen reloads. With a null bean, confirming does nothing and
                            // this screen stays open.
                            override fun delete() {
                                if (notebook != null) {
                                    NotebookRepository.delete(notebook!!)
                                    listener?.onStatusChanged("delete")
                                    finish()
                                }
                            }
                        })
                        deleteDialog.show()
                    }
                }
            })
    }

    /**
     * Reads the Editable lengths directly, so text made only of spaces still counts as filled.
     */
    private fun canSave(): Boolean {
        return findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.isNotEmpty() &&
                findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.isNotEmpty()
    }

    private fun saveNotebook() {
        // A new entry's order is recorded as the last used id before saving. The next new entry
        // then starts from it, as the order logic in initViews does; an edit leaves it as it is.
        if (notebook?.order == 0) notebookId = order
        // Every field is written onto the bean object that start received, so the caller's
        // instance changes even before the repository save.
        notebook?.order = order
        notebook?.pictureIds = pictureIds
        notebook?.title = findViewById<NotebookEditText>(R.id.et_add_notebook_title).text.toString()
        notebook?.content =
            findViewById<NotebookEditText>(R.id.et_add_notebook_content).text.toString()
        notebook?.picture = picture
        if (notebook != null) {
            NotebookRepository.save(notebook!!)
        }
        // Reports "add" for both new and edited entries; the list screen refreshes the same way
        // for either.
        listener?.onStatusChanged("add")
        finish()
    }

    private fun showPictureDialog() {
        // The fragment is created once per activity and reused, and its select listener is set
        // again each time the dialog is shown.
        if (pictureDialog == null) {
            pictureDialog = PictureDialogFragment.newInstance(this)
        }

        pictureDialog!!.apply {
            setPictureSelectListener(object : PictureDialogFragment.PictureSelectListener {
                override fun onPictureSelected(pictureSelected: Picture) {
                    // The dialog is dismissed before the chosen picture is stored and shown.
                    pictureDialog!!.dismiss()
                    invokeCallbackSafe(this@AddNotebookActivity) {
                        picture = pictureSelected
                        refreshPictureViews()
                    }
                }
            })
        }

        // No dialog is shown once the activity is finishing.
        if (!this.isFinishing) {
            pictureDialog!!.showDialog(supportFragmentManager, "notebookPictureDialog")
        }
    }

    private fun refreshPictureViews() {
        // The show and delete icons are visible only together with a picture, and the add icon
        // takes their place otherwise. The drawable is also cleared on null so no old image stays
        // in the hidden view.
        if (picture == null) {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageResource(
                picture!!.resId
            )
        }
    }
}
