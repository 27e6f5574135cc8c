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
import app.util.ext.invokeCallbackSafe
import app.util.ext.prepareViewGroup
import app.util.ext.showCustomDialog
import com.main.adapter.FileSizeAdapter
import com.elviria.zzzhhsnm.base.BaseActivity
import com.zj.clear.speedrun.R
import app.media.data.MusicItem
import app.media.data.MusicRepository
import app.common.utils.ClickUtil
import app.common.utils.StatusBarUtil
import app.common.utils.ToastUtil
import f.a.s.b
import io.reactivex.BackpressureStrategy

/**
 * Lists music items in a grid and deletes the selected ones, at most 10 per round.
 */
class SelectableFileActivity : BaseActivity() {
  var loadDisposable: b? = null
    var adapter: FileSizeAdapter? = null
    var musicList:MutableList<MusicItem> =ArrayList<MusicItem>()
    override fun initViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val searchView = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarUtil.adjustTop(this, searchView)
        StatusBarUtil.setLightMode(this, true)
        ClickUtil.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickUtil.setOnClick(findViewById<TextView>(R.id.tv_clear), object : ClickUtil.OnClickCallback {
            override fun onClick() {
                invokeCallbackSafe {
                    // A null adapter makes tempList null; the size check is then false and the
                    // dialog opens with count 0, which removeFiles ignores.
                    val tempList = adapter?.m()?.filter { it.isSelected }
                    if (tempList?.size == 0) {
                        ToastUtil.show("请选择文件")
                        return@invokeCallbackSafe
                    }

                    showCustomDialog(tempList?.size ?: 0){
                        removeFiles(tempList)
                    }
                }
            }
        })
        // Until loading completes the adapter is null, so the clear button has nothing to act on.
        startLoading()
        prepareViewGroup(findViewById<FrameLayout>(R.id.fl_g_a))
    }

    override fun getLayoutId() = 2131427430

    private fun initRecycler() {
        adapter = FileSizeAdapter(this)
        var layoutManager: LinearLayoutManager =   GridLayoutManager(this,4)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // K and O are given the item layout and the list; O receives musicList, which is only
        // filled once loading finishes.
        adapter!!.K(2131427457)
        adapter!!.O(musicList)
        adapter!!.T { adapter, view, position ->
            val junkGroup = adapter.m()[position] as MusicItem
            val selectedCount=this.adapter?.m()?.filter { it.isSelected }?.size
            // The limit blocks only new selections; deselecting always works, even at 10.
            if (selectedCount!=null&&selectedCount >= 10&&!junkGroup.isSelected) {
                ToastUtil.show("一次最多删除10个文件");
            } else {
                junkGroup.isSelected = !junkGroup.isSelected
                adapter.notifyItemChanged(position)
                updateSelectedCount()
            }

        }
        updateSelectedCount()
    }

    private fun updateSelectedCount() {
        val selectedCount=adapter?.m()?.filter { it.isSelected }?.size
        if(selectedCount!=null&&selectedCount>0){
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectedCount}个"
        }else{
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${0}个"
        }
    }

    private fun startLoading() {

        loadDisposable=f.a.c.c<Any> ({
             // Runs off the main thread and replaces the list; initRecycler must come after this
             // so the adapter gets the loaded items.
             musicList=MusicRepository.getInstance(this).musics
            it.onComplete()
        }, BackpressureStrategy.ERROR)

            .r(f.a.a0.a.b())
            .l(f.a.r.b.a.a())
            .f({
                    findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    initRecycler()
                })

            .n()
    }
    override fun onBackPressed() {
        // Cancels a load still running so the completion handler cannot touch views after leaving.
        loadDisposable?.dispose()
        super.onBackPressed()
    }
    private fun removeFiles(selectedFiles: List<MusicItem>?) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return
        }
        for (file in selectedFiles) {
            // An item leaves the adapter only if the repository reports removal, so failed deletes
            // stay visible and selected.
            if(MusicRepository.getInstance(this).remove(file)){
                adapter?.m()?.remove(file)
            }
        }
        // A full refresh, because several positions can vanish at once.
        adapter?.notifyDataSetChanged()
        updateSelectedCount()
        SingleButtonDialog(this).show()
    }


}
