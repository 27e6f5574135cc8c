/*
 * Binds FileItem rows. Each row gets its size read from disk, a name with the file's suffix, an
 * icon chosen by a numeric type, and a selection mark taken from selectedItems. A background is
 * then picked from the row's place in the list, so the rows form one grouped block.
 */
package com.main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.file.data.FileItem
import app.format.size.SizeFormatter
import com.zj.clear.speedrun.R
import java.io.File

    class FileAdapter : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_file) {

        /**
         * Must be assigned before the first bind; reading it earlier throws
         * UninitializedPropertyAccessException. Membership uses FileItem equality.
         */
        lateinit var selectedItems : List<FileItem>
        override fun convert(holder: BaseViewHolder, item: FileItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            val imageIcon = holder.getView<ImageView>(R.id.image_icon)
            // File.length() returns 0 for a missing or unreadable path, so such rows show a zero
            // size.
            holder.setText(R.id.tv_size,SizeFormatter.formatSize(File(item.path).length()))
            selectImage.isSelected = selectedItems.contains(item)
            val name = item.name
            val path = item.path
            // The suffix comes from the file name's last dot; a name without one gets none.
            val extension = File(path).extension.let { if (it.isEmpty()) it else ".$it" }
            holder.setText(R.id.txt_name,name + extension)
            // Types 1–6 map to word, excel, pdf, ppt, txt and zip icons; any other type leaves the
            // image as it was before.
            when(item.type){
                1 -> imageIcon.setImageResource(R.mipmap.word)
                2 -> imageIcon.setImageResource(R.mipmap.excel)
                3 -> imageIcon.setImageResource(R.mipmap.pdf)
                4 -> imageIcon.setImageResource(R.mipmap.ppt)
                5 -> imageIcon.setImageResource(R.mipmap.txt)
                6 -> imageIcon.setImageResource(R.mipmap.zip)
            }

            when{
                // With two or more rows the first gets bg_up, the last bg_down and the rest
                // home_normal_bg. For example, with three rows, indexes 0, 1 and 2 get up, normal
                // and down. A lone row gets bg_raw.
                data.size >= 2  -> {
                    if (data.indexOf(item) == 0){
                        holder.setBackgroundResource(R.id.view, R.drawable.bg_up)
                    }else if (data.indexOf(item) == data.size-1){
                        holder.setBackgroundResource(R.id.view, R.drawable.bg_down)
                    }else{
                        holder.setBackgroundResource(R.id.view, R.color.home_normal_bg)
                    }
                }
                else -> {
                    holder.setBackgroundResource(R.id.view, R.drawable.bg_raw)
                }
            }
        }
    }
