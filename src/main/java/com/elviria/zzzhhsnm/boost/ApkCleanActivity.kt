package com.elviria.zzzhhsnm.boost

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.common.util.ClickHelper
import app.common.util.StatusBarHelper
import app.common.util.ToastHelper
import app.file.data.FileItem
import app.file.data.FileManager
import app.file.data.SizeFormatter
import app.util.invokeCallbackSafe
import app.util.invokeOnActivity
import app.util.prepareViewGroup
import app.util.showCustomDialog

import com.elviria.zzzhhsnm.base.BaseActivity
import com.example.widget.SizeTextView
import com.main.adapter.FileAdapter3
import com.zj.clear.speedrun.R

import f.a.s.b

import io.reactivex.BackpressureStrategy

class ApkCleanActivity : BaseActivity() {

    private var allSelected = false

    private var adapter: FileAdapter3? = null

    private var files: List<FileItem> = ArrayList()

    private var disposable: b? = null


    override fun initViews() {
        val flGA = findViewById<FrameLayout>(R.id.fl_g_a)
        prepareViewGroup(flGA)
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.fitStatusBar(this, findViewById(R.id.rl_waste))
        StatusBarHelper.setStatusBarLight(this, false)
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.Callback {
            override fun onClick() {
                this@ApkCleanActivity.invokeCallbackSafe {
                    val data = adapter?.m()?.filter { it.isChecked() }
                    this@ApkCleanActivity.showCustomDialog(data?.size ?: 0) {
                        this@ApkCleanActivity.invokeOnActivity {
                            removeFiles(data)
                        }
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_all_selected).setOnClickListener {
            allSelected = !allSelected
            adapter!!.m().forEach {
                it.setChecked(allSelected)
            }
            findViewById<ImageView>(R.id.iv_all_selected).isSelected = allSelected
            adapter?.notifyDataSetChanged()
            updateSelectionState()
        }

        startLoading()
    }

    private fun removeFiles(data: List<FileItem>?) {
        if (data == null || data.isEmpty()) return
        for (item in data) {
            if(FileManager.getInstance(this).deleteFile(item)){
                adapter?.m()?.remove(item)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectionState()
        ToastHelper.show("清理成功")
        findViewById<ImageView>(R.id.iv_all_selected).isSelected = false
    }

    private fun setupRecyclerView() {
        adapter = FileAdapter3(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.K(com.zj.clear.speedrun.R.layout.item_cache_footer)
        adapter!!.O(files)
        adapter!!.T { quickAdapter, view, position ->
            val dataBean = quickAdapter.m()[position] as FileItem
            val toBoolean= !dataBean.isChecked()
            dataBean.setChecked(toBoolean)
            quickAdapter.notifyItemChanged(position)
            val itemCount = adapter?.m()?.filter { it.isChecked() }?.size
            val size = adapter?.m()?.size
            findViewById<ImageView>(R.id.iv_all_selected).isSelected = itemCount != null && itemCount == size
            allSelected = findViewById<ImageView>(R.id.iv_all_selected).isSelected
            updateSelectionState()
        }
        updateSelectionState()
    }


    private fun updateSelectionState() {
        findViewById<ImageView>(R.id.iv_all_selected).isEnabled = files.size > 0
        val selectedCount = adapter?.m()?.filter { it.isChecked() }?.size
        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).setText("已选：${selectedCount}/${adapter?.m()?.size}")
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            val totalSize = adapter?.m()?.filter { it.isChecked()  }!!.sumOf {
                it.getSize().toDouble()
            }
            findViewById<SizeTextView>(R.id.tv_rubbish_size).setText(SizeFormatter.format(totalSize.toLong()).toString())
            findViewById<TextView>(R.id.tv_clear).setText(SizeFormatter.format(totalSize.toLong()).toString())
        } else {
            findViewById<TextView>(R.id.tv_select_count).setText("已选：0/${adapter?.m()?.size}")
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<SizeTextView>(R.id.tv_rubbish_size).setText("0MB")
            findViewById<TextView>(R.id.tv_clear).setText("0MB")
        }
    }


    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    // Loads the APK file list in the background, then fills the list on the main thread
    private fun startLoading() {
        disposable = f.a.c.c<Any>(
            {
                files = FileManager.getInstance(this).getFileListByType(1)
                it.onComplete()
            }, BackpressureStrategy.ERROR
        ).r(f.a.a0.a.b()).l(f.a.r.b.a.a()).f {
            setupRecyclerView()
        }.n()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_toki_clean
    }

}
