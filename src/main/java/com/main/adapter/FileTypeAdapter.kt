package com.main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import base.file.model.FileItem
import base.file.model.FileUtils
import java.io.File

    /**
     * Same row binding as FileAdapter minus the position-based backgrounds.
     */
    class FileTypeAdapter protected constructor() : BaseQuickAdapter<FileItem, BaseViewHolder>(0) {

        /**
         * Must be set before binding begins, since convert reads it on every row.
         */
        lateinit var selectedItems : List<FileItem>
        override fun convert(holder: BaseViewHolder, item: FileItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            val imageIcon = holder.getView<ImageView>(R.id.image_icon)
            holder.setText(R.id.tv_size,FileUtils.getFileSize(File(item.path)).toString())
            selectImage.isSelected = selectedItems.contains(item)
            val name = item.name
            val path = item.path
            // The suffix starts at the first dot in the whole path; a path with no dot makes
            // substring throw.
            val extension = path.substring(item.path.indexOf("."))
            holder.setText(R.id.txt_name,name + extension)
            when(item.type){
                1 -> imageIcon.setImageResource(R.mipmap.word)
                2 -> imageIcon.setImageResource(R.mipmap.excel)
                3 -> imageIcon.setImageResource(R.mipmap.pdf)
                4 -> imageIcon.setImageResource(R.mipmap.ppt)
                5 -> imageIcon.setImageResource(R.mipmap.txt)
                6 -> imageIcon.setImageResource(R.mipmap.zip)
            }

        }
    }
