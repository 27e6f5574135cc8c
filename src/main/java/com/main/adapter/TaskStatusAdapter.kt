package com.main.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.appinfo.bean.AppItem
import com.zj.clear.speedrun.R

    /**
     * Row state comes from two flags: package_name "success" shows the progress bar, isSelect
     * shows the success icon.
     */
    class TaskStatusAdapter protected constructor() : BaseQuickAdapter<AppItem, BaseViewHolder>(0) {

        @SuppressLint("UseCompatLoadingForDrawables")
        override fun convert(holder: BaseViewHolder, item: AppItem) {
            holder.setText(R.id.tv_name,item.label)
            val imageSuccess = holder.getView<AppCompatImageView>(R.id.success)
            val imageStart = holder.getView<AppCompatImageView>(R.id.imageStart)
            val progressBar = holder.getView<ProgressBar>(R.id.pb)
            if (item.packageName == "success"){
                imageSuccess.visibility = View.GONE
                imageStart.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
            // Checked last, so isSelect wins when both hold. Neither branch resets views, so a
            // recycled row keeps its previous visibility when neither flag is set.
            if (item.isSelect){
                progressBar.visibility = View.GONE
                imageSuccess.visibility = View.VISIBLE
                imageStart.visibility = View.GONE
            }
        }
    }
