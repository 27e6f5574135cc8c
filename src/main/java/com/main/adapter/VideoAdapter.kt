/*
 * Binds MediaItem video rows with a selection mark, name, duration text and a Glide thumbnail that
 * falls back to default_video. Click handling is left to listeners registered on the adapter.
 */
package com.main.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.media.MediaItem
import base.util.tools.TimeUtils
import com.zj.clear.speedrun.R

    class VideoAdapter : BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.item_video) {
        /**
         * convert sets no click handling itself; taps on item_video reach whatever item-child
         * click listener is set on this adapter.
         */
        init {
            // Registers R.id.item_video for child clicks.
            addChildClickViewIds(R.id.item_video)
        }
        override fun convert(holder: BaseViewHolder, item: MediaItem) {

            val select = holder.getView<ImageView>(R.id.image_checkmark)
            // The checkmark mirrors isSelected at bind time, so toggling needs a notify to show.
            select.isSelected = item.isSelected

            holder.setText(R.id.txt,item.name)
            holder.setText(R.id.duration,TimeUtils.formatDuration(item.duration))
            val image = holder.getView<ImageView>(R.id.iv)
            // context is the adapter's own property; default_video covers both loading and failed
            // loads.
            Glide.with(context).load(item.path).placeholder(R.mipmap.default_video).
            error(R.mipmap.default_video).centerCrop().into(image)


        }
    }
