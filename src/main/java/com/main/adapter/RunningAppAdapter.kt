package com.main.adapter

import android.content.Context
import com.appinfo.bean.AppItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R

    /**
     * Grid of app icons; a tap goes to the toggle listener with the row's position and item, and
     * the icon's background shows whether the app is selected.
     */
    class RunningAppAdapter(context: Context) :
        BaseQuickAdapter<AppItem, BaseViewHolder>(R.layout.item_running_app) {

        /**
         * Stays null until setToggleListener is called; taps before that do nothing.
         */
        private var toggleListener: ((position: Int, item: AppItem) -> Unit)? = null

        override fun convert(holder: BaseViewHolder, item: AppItem) {
            holder.setImageDrawable(R.id.iv_app_icon, item.icon)
            // Both states set a background, so a recycled row never keeps the old selection look.
            holder.setBackgroundResource(R.id.iv_app_icon, if (item.isSelect) R.mipmap.bg_select else R.mipmap.bg_unselect)
            // The click handler is set again on every bind, so it always refers to the current
            // item.
            holder.itemView.setOnClickListener {
                // adapterPosition is read at tap time, not bind time. It can be NO_POSITION (-1)
                // while the row is being removed.
                toggleListener?.invoke(holder.adapterPosition, item)
            }
        }

        fun setToggleListener(listener: (position: Int, item: AppItem) -> Unit) {
            toggleListener = listener
        }
    }
