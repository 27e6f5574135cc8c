/*
 * Lists the notebooks from NotebookRepository and opens AddNotebookActivity to add or edit one,
 * passing itself as the listener. When that screen reports "add" or "delete", refreshList reloads
 * a fresh copy of the repository's notebooks into the adapter. Item clicks use the position to
 * index the notebooks field, so that field must hold the same list the adapter was last given.
 */
package com.draritor.edit

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.ViewClicks
import app.util2.PrefUtils
import app.util2.StatusBarUtils
import app.util.invokeCallbackSafe
import com.elviria.zzzhhsnm.base.BaseActivity
import app.notes.feature.notebook.NotebookBean
import app.notes.feature.notebook.NotebookListener
import app.notes.feature.notebook.NotebookRepository
import com.zj.clear.speedrun.R

class NotebookListActivity : BaseActivity(), NotebookListener {
    private var adapter: NotebookAdapter? = null
    /**
     * Read once when the activity is created and reused as pictureIds for every new bean.
     */
    private var ids = NotebookRepository.ids()
    private var notebooks: MutableList<NotebookBean> = ArrayList()

    /**
     * Called from AddNotebookActivity after a save or a delete; any other status is ignored.
     */
    override fun onStatusChanged(status: String) {
        if (status == "add" || status == "delete") {
            refreshList()
        }
    }

    /**
     * refreshList reaches the adapter only through safe calls, so it changes no view while the
     * adapter is still null.
     */
    override fun initViews() {
        refreshList()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notebook
    }

    override fun initData(bundle: Bundle?) {
        PrefUtils.put("isFirst4", true)

        StatusBarUtils.padViewForStatusBar(this, findViewById<RelativeLayout>(R.id.rl_notebook_top))
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener {
                finish()
            }
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_notebook_add),
            object : ViewClicks.ClickListener {
                override fun perform() {
                    invokeCallbackSafe(this@NotebookListActivity) {
                        AddNotebookActivity.start(
                            this@NotebookListActivity,
                            NotebookBean(pictureIds = ids),
                            this@NotebookListActivity
                        )
                    }
                }
            })
        // The layout manager reports no vertical scrolling, so the RecyclerView itself never
        // scrolls.
        findViewById<RecyclerView>(R.id.recycler_notebook).setLayoutManager(object :
            LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        })
        adapter = NotebookAdapter()
        findViewById<RecyclerView>(R.id.recycler_notebook).setAdapter(adapter)
        adapter?.setOnItemClickListener { any, view, i ->
            invokeCallbackSafe(this) {
                AddNotebookActivity.start(
                    this@NotebookListActivity,
                    notebooks[i],
                    this@NotebookListActivity
                )
            }
        }
    }

    private fun refreshList() {
        // A new ArrayList copy is taken each time, so the notebooks field, which item clicks
        // index, is replaced in step with the list handed to the adapter.
        notebooks = ArrayList(NotebookRepository.notebooks())
        if (notebooks.isNotEmpty()) {
            adapter?.setList(notebooks)
        } else {
            adapter?.setList(notebooks)
            // The empty layout is set only when the repository returns no notebooks.
            adapter?.setEmptyView(R.layout.layout_empty)
        }
    }
}
