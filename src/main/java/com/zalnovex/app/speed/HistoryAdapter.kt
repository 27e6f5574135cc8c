/*
 * Binds each SpeedRecord to an item_history row by copying its creation time, download speed,
 * upload speed and nds strings straight into the row's text views, with no formatting.
 */
package com.zalnovex.app.speed

import android.app.Activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R

class HistoryAdapter(activity: Activity) : BaseQuickAdapter<SpeedRecord, BaseViewHolder>(R.layout.item_history) {
    override fun convert(holder: BaseViewHolder, item: SpeedRecord) {
        holder.setText(R.id.tv_date, item.createTime)
        holder.setText(R.id.tv_down_speed, item.downSpeed)
        holder.setText(R.id.tv_up_speed, item.upSpeed)
        holder.setText(R.id.tv_nds, item.nds)
    }
}
