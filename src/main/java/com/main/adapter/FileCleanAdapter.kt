package com.main.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.file.data.FileItem
import app.format.size.SizeFormatter
import com.zj.clear.speedrun.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

    /**
     * File rows with name, date, size and select mark; the icon follows the screen type (2 large
     * files, 3 install packages). The context argument is not stored.
     */
    class FileCleanAdapter(context: Context, private val type: Int) :
        BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_file) {

        override fun convert(holder: BaseViewHolder, item: FileItem) {
            // Any type other than 3 gets the large-file icon.
            holder.setImageResource(R.id.image_icon, if (type == 3) R.mipmap.ic_file_apk else R.mipmap.ic_file_large)
            holder.setText(R.id.txt_name, File(item.path).name)
            // item.date is read as epoch milliseconds and shown in the default time zone and
            // locale. A new formatter is built for each row.
            holder.setText(R.id.tv_date, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(item.date)))
            holder.setText(R.id.tv_size, SizeFormatter.formatSize(item.size))
            // This is set on every bind, so a recycled row shows this item's mark and not an old
            // one.
            holder.getView<ImageView>(R.id.select_image).isSelected = item.isSelect
        }
    }
