/*
 * Binds ImageItem rows for a BaseQuickAdapter list. Each row loads its thumbnail with Glide, shows
 * the name and the formatted size after a "已选：" prefix, and picks the oneKey background from
 * item.checked. Taps on oneKey go through ViewClicks.onClickThrottled to a single listener that
 * callers install with setListener.
 */
package com.main.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.ImageItem
import app.format.size.SizeFormatter
import app.util2.ViewClicks
import com.zj.clear.speedrun.R

    class CheckableItemAdapter() : BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.item_image) {
        private var listener: ((ImageItem) -> Unit)? = null

        override fun convert(holder: BaseViewHolder, item: ImageItem) {
            Glide.with(holder.itemView.context).load(item.src).into(holder.getView(R.id.iv_image))
            holder.setText(R.id.txt_name, item.name)
            val size = item.size
            holder.setText(R.id.txt_size, "已选：" + SizeFormatter.formatSize(size))
            val viewOneKey = holder.getView<View>(R.id.oneKey)
            // Both branches set a background because recycled holders keep the last row's
            // drawable.
            if (item.checked) {
                holder.setBackgroundResource(R.id.oneKey,R.mipmap.bg_select)
            } else {
                holder.setBackgroundResource(R.id.oneKey,R.mipmap.bg_unselect)
            }
            // The listener is read when the tap happens, so one set after binding still works;
            // with none set the tap does nothing.
            ViewClicks.onClickThrottled(viewOneKey, object : ViewClicks.ClickListener {
                override fun perform() {
                    listener?.invoke(item)
                }
            })
        }

        fun setListener(mListener: (ImageItem) -> Unit) {
            listener = mListener
        }
    }
