/*
 * Binds FileItem rows with the on-disk size, the name plus suffix, a type icon and a selection
 * mark from selectedItems. It leaves out FileAdapter's position-based backgrounds.
 */
package com.main.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.file.data.FileItem
import app.format.size.SizeFormatter
import com.zj.clear.speedrun.R
import java.io.File

    class FileTypeAdapter : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_file) {

        /**
         * Has to be set before the first bind or reading it throws; contains relies on FileItem
         * equality.
         */
        lateinit var selectedItems : List<FileItem>
        override fun convert(holder: BaseViewHolder, item: FileItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            val imageIcon = holder.getView<ImageView>(R.id.image_icon)
            // A missing file reports length 0, shown as a zero size.
            holder.setText(R.id.tv_size,SizeFormatter.formatSize(File(item.path).length()))
            selectImage.isSelected = selectedItems.contains(item)
            val name = item.name
            val path = item.path
            // The suffix comes from the file name's last dot; a name without one gets none.
            val extension = File(path).extension.let { if (it.isEmpty()) it else ".$it" }
            holder.setText(R.id.txt_name,name + extension)
            // Only types 1–6 set an icon; other values keep whatever image the recycled view held.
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
