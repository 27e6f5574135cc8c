/*
 * Lists the files returned by FileManager.getFilesByType(1) so the user can select and delete
 * them. startLoading reads the list on an IO thread into files, and then setupRecyclerView on the
 * main thread wraps it in an ApkFileAdapter. From then on, the adapter's data is the list that the
 * select-all icon, item clicks and deletion read and change. Each of these ends with
 * updateSelectionState, which recomputes the count label, the selected size and the enabled
 * states. The load is disposed on back and on destroy.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.util.ToastUtils
import app.file.data.FileItem
import app.file.data.FileManager
import app.format.size.SizeFormatter
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util.showCustomDialog
import app.util2.StatusBarUtils
import app.util2.ViewClicks

import com.elviria.zzzhhsnm.base.BaseActivity
import com.example.widget.SizeTextView
import com.main.adapter.ApkFileAdapter
import com.zj.clear.speedrun.R

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ApkCleanActivity : BaseActivity() {

    /**
     * Mirrors the select-all icon's selected state. The icon flips it, each item click recomputes
     * it, and removeFiles resets it to false.
     */
    private var allSelected = false

    /**
     * Stays null until the background load completes, so every handler null-checks it. Taps before
     * then do nothing or see a count of zero.
     */
    private var adapter: ApkFileAdapter? = null

    /**
     * Replaced from the IO thread in startLoading and then handed to the adapter through
     * setNewInstance.
     */
    private var files: MutableList<FileItem> = ArrayList()

    private var disposable: Disposable? = null


    override fun initViews() {
        val flGA = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareViewGroup(flGA)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.padViewForStatusBar(this, findViewById(R.id.rl_waste))
        StatusBarUtils.setLightStatusBar(this, false)
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.iv_back), object : ViewClicks.ClickListener {
            override fun perform() {
                onBackPressed()
            }
        })

        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_clear), object : ViewClicks.ClickListener {
            override fun perform() {
                this@ApkCleanActivity.invokeCallbackSafe {
                    // The selection is captured before the dialog opens. The dialog receives its
                    // count (0 when there is no adapter), and the confirm callback deletes exactly
                    // this captured list.
                    val data = adapter?.data?.filter { it.isSelect }
                    this@ApkCleanActivity.showCustomDialog(data?.size ?: 0) {
                        this@ApkCleanActivity.invokeCallbackSafe {
                            removeFiles(data)
                        }
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_all_selected).setOnClickListener {
            // Before the scan has finished there is no list to select in.
            if (adapter == null) return@setOnClickListener
            // Flips the flag and writes the same value into every item, so the icon forces all
            // items selected or all unselected.
            allSelected = !allSelected
            adapter!!.data.forEach {
                it.isSelect = allSelected
            }
            findViewById<ImageView>(R.id.iv_all_selected).isSelected = allSelected
            adapter?.notifyDataSetChanged()
            updateSelectionState()
        }

        startLoading()
    }

    /**
     * An item leaves the adapter only when deleteFile returns true for its path. Null or empty
     * input returns before any UI change, toast or select-all reset.
     */
    private fun removeFiles(data: List<FileItem>?) {
        if (data == null || data.isEmpty()) return
        for (item in data) {
            if(FileManager.getInstance(this).deleteFile(item.path)){
                adapter?.data?.remove(item)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectionState()
        ToastUtils.show("清理成功")
        findViewById<ImageView>(R.id.iv_all_selected).isSelected = false
        allSelected = false
    }

    private fun setupRecyclerView() {
        adapter = ApkFileAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setEmptyView(R.layout.item_cache_footer)
        adapter!!.setNewInstance(files)
        // Toggles one item, then selects the icon only when every item is selected. For example, 3
        // of 3 selected sets it, and 2 of 3 clears it.
        adapter!!.setOnItemClickListener { quickAdapter, view, position ->
            val fileItem = quickAdapter.data[position] as FileItem
            fileItem.isSelect = !fileItem.isSelect
            quickAdapter.notifyItemChanged(position)
            val itemCount = adapter?.data?.filter { it.isSelect }?.size
            val size = adapter?.data?.size
            findViewById<ImageView>(R.id.iv_all_selected).isSelected = itemCount != null && itemCount == size
            allSelected = findViewById<ImageView>(R.id.iv_all_selected).isSelected
            updateSelectionState()
        }
        // Sets the initial state for the freshly loaded list.
        updateSelectionState()
    }


    /**
     * Enables the select-all icon only for a non-empty list. With nothing selected, the clear
     * button is disabled and both size labels show "0MB".
     */
    private fun updateSelectionState() {
        findViewById<ImageView>(R.id.iv_all_selected).isEnabled = (adapter?.data?.size ?: 0) > 0
        val selectedCount = adapter?.data?.filter { it.isSelect }?.size
        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).setText("已选：${selectedCount}/${adapter?.data?.size}")
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            // Sums the selected sizes as Double, then truncates to Long for SizeFormatter. For
            // example, sizes 1000 and 2500 give 3500.
            val totalSize = adapter?.data?.filter { it.isSelect  }!!.sumOf {
                it.size.toDouble()
            }
            findViewById<SizeTextView>(R.id.tv_rubbish_size).setText(SizeFormatter.formatSize(totalSize.toLong()))
            findViewById<TextView>(R.id.tv_clear).setText(SizeFormatter.formatSize(totalSize.toLong()))
        } else {
            findViewById<TextView>(R.id.tv_select_count).setText("已选：0/${adapter?.data?.size}")
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<SizeTextView>(R.id.tv_rubbish_size).setText("0MB")
            findViewById<TextView>(R.id.tv_clear).setText("0MB")
        }
    }


    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    // Loads the APK file list in the background, then fills the list on the main thread
    private fun startLoading() {
        // Emits no items and only completes, so doOnComplete is where the loaded list reaches the
        // UI, on the main thread.
        disposable = Flowable.create<Any>(
            {
                files = FileManager.getInstance(this).getFilesByType(1)
                it.onComplete()
            }, BackpressureStrategy.ERROR
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            setupRecyclerView()
        }.subscribe()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_toki_clean
    }

}
