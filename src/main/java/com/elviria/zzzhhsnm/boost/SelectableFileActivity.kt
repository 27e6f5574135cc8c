/*
 * Loads the repository's music items on an io thread, then lists them in a four-column grid where
 * the user marks up to ten and deletes them. startLoading fills musicList, then on the main thread
 * swaps the scanning view for the content and calls initRecycler, which hands musicList to a
 * FileSizeAdapter. Item clicks toggle each item's isSelected flag and refresh the count label. The
 * clear button collects the selected items, confirms through a dialog and passes them to
 * removeFiles.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SingleButtonDialog
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util.showCustomDialog
import com.main.adapter.FileSizeAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.media.data.MusicItem
import app.media.data.MusicRepository
import app.common.util.ToastUtils
import app.util2.StatusBarUtils
import app.util2.ViewClicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SelectableFileActivity : BaseActivity() {
  /**
   * Load subscription. It is disposed on Back and in onDestroy so that initRecycler is not reached
   * after the screen closes.
   */
  var loadDisposable: Disposable? = null
    var adapter: FileSizeAdapter? = null
    var musicList:MutableList<MusicItem> =ArrayList<MusicItem>()
    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val searchView = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarUtils.padViewForStatusBar(this, searchView)
        StatusBarUtils.setLightStatusBar(this, true)
        ViewClicks.onClickDebounced(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_clear), object : ViewClicks.ClickListener {
            override fun perform() {
                invokeCallbackSafe {
                    // This is null when the adapter is not yet built. In that case the size is
                    // null rather than 0, so the empty-selection toast is skipped and removeFiles
                    // later returns at once for the null list.
                    val tempList = adapter?.data?.filter { it.isSelected }
                    if (tempList?.size == 0) {
                        ToastUtils.show("请选择文件")
                        return@invokeCallbackSafe
                    }

                    showCustomDialog(tempList?.size ?: 0){
                        removeFiles(tempList)
                    }
                }
            }
        })
        startLoading()
        prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a))
    }

    override fun getLayoutId() = R.layout.activity_selectable_file

    private fun initRecycler() {
        adapter = FileSizeAdapter(this)
        // GridLayoutManager extends LinearLayoutManager, so it can be typed as one; four items go
        // in each row.
        var layoutManager: LinearLayoutManager =   GridLayoutManager(this,4)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // setEmptyView and setNewInstance are given the empty layout and the list; setNewInstance
        // receives musicList, which is only filled once loading finishes.
        adapter!!.setEmptyView(R.layout.item_cache_footer)
        adapter!!.setNewInstance(musicList)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val junkGroup = adapter.data[position] as MusicItem
            // Counted before toggling. With 10 already selected, tapping an unselected item only
            // shows the toast, while tapping a selected one drops the count to 9.
            val selectedCount=this.adapter?.data?.filter { it.isSelected }?.size
            if (selectedCount!=null&&selectedCount >= 10&&!junkGroup.isSelected) {
                ToastUtils.show("一次最多删除10个文件");
            } else {
                junkGroup.isSelected = !junkGroup.isSelected
                adapter.notifyItemChanged(position)
                updateSelectedCount()
            }

        }
        // Sets the label once the list is bound, before any click.
        updateSelectedCount()
    }

    /**
     * Shows the number of selected items; a missing adapter and an empty selection both show 0.
     */
    private fun updateSelectedCount() {
        val selectedCount=adapter?.data?.filter { it.isSelected }?.size
        if(selectedCount!=null&&selectedCount>0){
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectedCount}个"
        }else{
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${0}个"
        }
    }

    private fun startLoading() {

        loadDisposable=Flowable.create<Any> ({
             // Assigned on the io thread. observeOn delivers completion on the main thread after
             // this, so initRecycler sees the filled list.
             musicList=MusicRepository.getInstance(this).musics
            it.onComplete()
        }, BackpressureStrategy.ERROR)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete({
                    findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    initRecycler()
                })

            .subscribe()
    }
    override fun onBackPressed() {
        loadDisposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable?.dispose()
    }
    /**
     * An item leaves the adapter only if the repository reports that its removal succeeded; failed
     * items stay listed and selected. The whole grid is then redrawn, the count is refreshed and a
     * dialog is shown.
     */
    private fun removeFiles(selectedFiles: List<MusicItem>?) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return
        }
        for (file in selectedFiles) {
            if(MusicRepository.getInstance(this).remove(file)){
                adapter?.data?.remove(file)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectedCount()
        SingleButtonDialog(this).show()
    }


}
