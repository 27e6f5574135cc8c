/*
 * Scans for either large files (type 2, the default) or install packages (type 3), lists them,
 * lets the user toggle entries and deletes the selected ones before handing off to
 * CleanProgressActivity. startScan fills largeFiles or installPackages on an IO thread. On
 * completion on the main thread it hides the scanning view and calls setupList, which builds items
 * and binds the adapter to it. calcTotalSize and updateSummary read the isSelect flags on that
 * same items list. The delete path runs tv_commit → confirmClean → showCustomDialog → cleanFiles,
 * which deletes the files, starts the progress screen and finishes.
 */
package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConfirmDialog
import app.util.invokeCallbackSafe
import app.util.prepareViewGroup
import app.util.showCustomDialog
import com.main.adapter.FileCleanAdapter
import com.example.widget.SizeTextView
import com.elviria.zzzhhsnm.base.BaseActivity
import app.file.data.FileItem
import com.zj.clear.speedrun.R
import app.file.data.FileManager
import app.format.size.SizeFormatter
import app.common.util.ToastUtils
import app.util2.PrefUtils
import app.util2.UsageStats
import app.util2.ViewClicks
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class FileCleanActivity : BaseActivity(), View.OnClickListener {
    /**
     * This list is both the adapter's data and what calcTotalSize sums, so a row toggle changes
     * the totals directly.
     */
    private var items : MutableList<FileItem> = arrayListOf()
    private var adapter: FileCleanAdapter? = null
    var type = 2
        private set
    /**
     * Both lists are written by startScan on an IO thread and read by setupList only after the
     * scan completes.
     */
    private var installPackages: MutableList<FileItem> = arrayListOf()
    private var largeFiles: MutableList<FileItem?> = arrayListOf()

    override fun initViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file
    }

    /**
     * Holds the scan subscription so leaving through the exit dialog can dispose it mid-scan.
     */
    private var disposable: Disposable?=null
    override fun initData(status: Bundle?) {
        PrefUtils.put("isFirst",true)
        PrefUtils.put("isFirst1",true)
        prepareViewGroup(findViewById<RelativeLayout>(R.id.rl_waste))

        this.type = intent.getIntExtra("type", 2)
        bindClickListeners()
        // Only 2 gets the large-file title; any other type shows the install-package title.
        findViewById<TextView>(R.id.tv_title).text = if (this.type == 2)  "大文件清理" else "安装包清理"
        startScan()
    }

    private fun confirmClean() {
        // Before setupList has run, adapter is null, so selectedItems is null and the toast path
        // is taken instead of the dialog.
        val selectedItems = adapter?.data?.filter { it.isSelect }
        if (selectedItems.isNullOrEmpty()) {
            ToastUtils.show("请先选择文件哦")
            return
        }
        // The dialog gets the number of selected entries, and cleanFiles is passed as its
        // callback.
        showCustomDialog(selectedItems.size) {
            cleanFiles(selectedItems)
        }
    }

    private fun cleanFiles(data: List<FileItem?>) {
        if (data.isNotEmpty()) {
            for (fileItem in data) {
                // Dispatch is by each item's own type: 1, 4 and 5 go to deleteFile, 2 to
                // deleteCache and 3 to deleteApk; any other value is skipped without error.
                when (fileItem!!.type) {
                    1, 4, 5 -> FileManager.getInstance(this).deleteFile(fileItem.path)
                    2 -> FileManager.getInstance(this).deleteCache(fileItem.path)
                    3 -> FileManager.getInstance(this).deleteApk(fileItem.path)
                }
            }
            // Items keep their isSelect flags after deletion, so this sum is still the size of
            // what was just deleted; only the install-package mode records it in UsageStats.
            if (type == 3) UsageStats.addUsage(0.0, calcTotalSize(false).toDouble(), 0.0)
            // Only the number part of the selected total is passed; CleanProgressActivity displays
            // it as it is and counts it down.
            startActivity<CleanProgressActivity>(
                Pair("type", type),
                Pair("rubbishNumber", SizeFormatter.formatNumber(calcTotalSize(false)))
            )
            this.finish()
        }
    }

    /**
     * With sizes 100 (selected) and 50 (not selected), all=true gives 150 and all=false gives 100.
     */
    private fun calcTotalSize(all: Boolean): Long {
        return items.sumOf { if (all || it.isSelect) it.size else 0L }
    }

    private fun setupList() {
        prepareViewGroup(this, findViewById(R.id.fl_n_a))
        items.clear()
        when (type) {
            // The scanned large-file list itself becomes items, so toggles change the same objects
            // largeFiles holds.
            2 -> items = largeFiles as MutableList<FileItem>
            // Install packages are copied into new FileItem objects, so the scanned
            // installPackages list is left as it was.
            3 -> for (scanFile in installPackages) items.add(
                FileItem(
                    scanFile.name,
                    scanFile.date,
                    scanFile.size,
                    true,
                    scanFile.path,
                    1
                )
            )
        }
        val adapter = FileCleanAdapter(this, type)
        this.adapter = adapter
        findViewById<RecyclerView>(R.id.recycle).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycle).adapter = adapter
        adapter.setNewInstance(items)
        // Each tap flips the row's flag, redraws only that row and refreshes the summary so the
        // button and selected count follow.
        adapter.setOnItemClickListener { baseQuickAdapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int ->
            val fileItem = baseQuickAdapter.data[position] as FileItem
            fileItem.isSelect = !fileItem.isSelect
            baseQuickAdapter.notifyItemChanged(position)
            updateSummary()
        }
        // The header shows the total of all items, number and unit separately; it is set once here
        // and does not change on toggles.
        findViewById<SizeTextView>(R.id.tv_opt_score).setText(
            SizeFormatter.formatNumber(calcTotalSize(true))
        )
        findViewById<TextView>(R.id.tv_unit).text =
            SizeFormatter.formatUnit(calcTotalSize(true))
        updateSummary()
    }

    private fun updateSummary() {

        // The empty view appears when the scan found nothing.
        if (items.size==0)
        {
            findViewById<View>(R.id.rl_empty).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.rl_empty).visibility = View.GONE
        }
        // A single selected total feeds both labels, so they always show the same size.
        val formattedShort = SizeFormatter.formatSize(calcTotalSize(false))
        findViewById<TextView>(R.id.tv_commit).text = "立即清理$formattedShort"
        findViewById<TextView>(R.id.tv_select_number).text = "已选择$formattedShort"
    }

    /**
     * Asks before leaving; a running scan goes on until the user confirms. The message argument
     * is not used by showExitDialog.
     */
    override fun onBackPressed() {
        showExitDialog("123GB")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    private fun bindClickListeners() {
        // Commit taps are debounced and run through invokeCallbackSafe before confirmClean.
        ViewClicks.onClickDebounced(findViewById<TextView>(R.id.tv_commit)){
            invokeCallbackSafe {
                confirmClean()
            }
        }
        ViewClicks.onClickDebounced(findViewById<ImageView>(R.id.im_finish)){
            // The close icon goes through onBackPressed, so both ways out show the exit dialog.
            onBackPressed()
        }
    }

    private fun showExitDialog(message: String?) {
        val desc =
            if (type == 2) "清理无用的大文件节省存储空间" else "清理无用的安装包文件节省存储空间"
        val dialog = ConfirmDialog(this, "确认要退出吗", desc, "继续清理", "确认退出")
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                // onConfirm does not leave the screen; it runs confirmClean, which either opens
                // the clean dialog or shows the no-selection toast.
                confirmClean()
                dialog.dismiss()
            }

            override fun onCancel() {
                // Disposing stops doOnComplete from calling setupList on a screen that is
                // finishing.
                disposable?.dispose()
                PrefUtils.put("isFirst",true)
                dialog.dismiss()
                this@FileCleanActivity.finish()
            }
        })
        dialog.show()
    }

    private fun startScan() {
       // The Flowable emits no items and only signals completion; its work is the side effect of
       // assigning the scanned list, so the backpressure strategy never comes into play.
       this.disposable=  Flowable.create({ e: FlowableEmitter<Unit?> ->
            when (this.type) {
                2 -> largeFiles = FileManager.getInstance(this).largeFile
                3 -> installPackages =
                    FileManager.getInstance(this).getFilesByType(1)
            }
            e.onComplete()
       }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<NestedScrollView>(R.id.cl_content).visibility = View.VISIBLE
                setupList()
            }
            .subscribe()
    }
}
