/*
 * Binds each FileItem to an item_apk_file row, setting icon, name, size and selection mark from
 * scratch on every bind.
 */
package com.main.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.file.data.FileItem
import app.format.size.SizeFormatter
import app.util2.ApkIconUtils
import com.zj.clear.speedrun.R
import java.io.File

    /**
     * Install package rows: the archive's own icon (a plain one when it can't be read), name, size
     * and select mark.
     */
    class ApkFileAdapter(context: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_apk_file) {

        override fun convert(holder: BaseViewHolder, item: FileItem) {
            // Both branches set the image, so a recycled row never keeps the icon of the package
            // it showed before.
            val icon = ApkIconUtils.loadApkIcon(context, item.path)
            if (icon != null) holder.setImageDrawable(R.id.image_icon, icon)
            else holder.setImageResource(R.id.image_icon, R.mipmap.ic_file_apk)
            // Only the last path segment is shown, e.g. Download/one.apk shows one.apk.
            holder.setText(R.id.txt_name, File(item.path).name)
            holder.setText(R.id.tv_size, SizeFormatter.formatSize(item.size))
            // Set on every bind from item.isSelect so a reused row doesn't keep another item's
            // selection.
            holder.getView<ImageView>(R.id.select_image).isSelected = item.isSelect
        }
    }
