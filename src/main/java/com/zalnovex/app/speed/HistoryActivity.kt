/*
 * Shows the stored speed-test records in a vertical list and lets the user clear them. initData
 * wires the back and delete buttons, creates the adapter and loads the list. refreshList reads the
 * records from NetSpeedHistory, shows or hides the delete icon and hands the records to the
 * adapter. It runs at start-up and again after a confirmed clear. The adapter field must be set
 * before refreshList runs, or the safe call skips the list update.
 */
package com.zalnovex.app.speed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R

import app.history.NetSpeedHistory
import app.dialog.SizedDialog
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup

import app.util2.StatusBarUtils
import app.util2.ViewClicks

class HistoryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_history

    override fun initViews() {
        val flContainer = findViewById<FrameLayout>(R.id.fl_container)
        prepareViewGroup(flContainer)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById<LinearLayout>(R.id.rl_main_top))
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The delete button first asks for confirmation through SizedDialog. Only the confirm
        // callback clears the stored records and reloads the list, so the empty state and the
        // hidden delete icon appear right away.
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_delete), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe(this@HistoryActivity) {
                    val dialog = SizedDialog(this@HistoryActivity)
                    dialog.setListener(object : SizedDialog.Listener {
                        override fun onConfirm() {
                            NetSpeedHistory.clearRecords()
                            refreshList()
                        }
                    })
                    dialog.show()
                }
            }
        })

        adapter = HistoryAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setEmptyView(R.layout.layout_empty)
        refreshList()
    }


    fun refreshList() {
        val loadRecords = NetSpeedHistory.loadRecords()
        // A null result is treated like an empty list: the delete icon is hidden because there is
        // nothing to clear.
        if (loadRecords == null || loadRecords.isEmpty()) {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        adapter?.setNewInstance(loadRecords)
    }

    private var adapter: HistoryAdapter? = null
}
