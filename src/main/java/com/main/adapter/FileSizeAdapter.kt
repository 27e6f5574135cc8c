package com.main.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import base.file.model.FileUtils
import base.file.model.SizeItem

    /**
     * Shows one size option with its formatted size and selected state; the context argument is
     * not stored.
     */
    class FileSizeAdapter (context: Context):
        BaseQuickAdapter<SizeItem, BaseViewHolder>(R.layout.item_file_size){

        override fun convert(holder: BaseViewHolder, item: SizeItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            holder.setText(R.id.tv_count,FileUtils.formatSize(item.size).toString())
            selectImage.isSelected = item.selected

        }
    }
