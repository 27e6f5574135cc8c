/*
 * Binds MusicItem rows with a formatted size and a selection mark.
 */
package com.main.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.format.size.SizeFormatter
import app.media.data.MusicItem
import com.zj.clear.speedrun.R

    class FileSizeAdapter (context: Context):
        BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.item_file_size){

        override fun convert(holder: BaseViewHolder, item: MusicItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            holder.setText(R.id.tv_count,SizeFormatter.formatSize(item.size))
            // The mark mirrors item.isSelected only at bind time, so a change shows after the row
            // is notified.
            selectImage.isSelected = item.isSelected

        }
    }
