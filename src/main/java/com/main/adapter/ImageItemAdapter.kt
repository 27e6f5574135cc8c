/*
 * Binds MediaItem tiles with a formatted size, a selection mark and a Glide thumbnail. The
 * thumbnail uses a placeholder and error image that match the media type.
 */
package com.main.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.format.size.SizeFormatter
import app.media.MediaItem
import com.zj.clear.speedrun.R

    class ImageItemAdapter(context: Context):
        BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.item_photo){

        override fun convert(holder: BaseViewHolder, item: MediaItem) {
            val selectImage = holder.getView<ImageView>(R.id.select_image)
            val imageIcon = holder.getView<ImageView>(R.id.iv_image)
            holder.setText(R.id.tv_count,SizeFormatter.formatSize(item.size))
            // Selection comes from item.isSelected at bind time; toggling needs a notify to show.
            selectImage.isSelected = item.isSelected

            // 1: image, 2: video
            when(item.type){
                1 ->{
                    Glide.with(context).load(item.path).placeholder(R.mipmap.default_photo).
                    error(R.mipmap.default_photo).centerCrop().into(imageIcon)
                }
                2 ->{
                    Glide.with(context).load(item.path).placeholder(R.mipmap.default_video).
                    error(R.mipmap.default_video).centerCrop().into(imageIcon)
                }
            }


        }
    }
