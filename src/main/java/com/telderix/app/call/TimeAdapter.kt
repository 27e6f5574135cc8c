/*
 * Binds each countdown entry to a row whose label is its seconds plus an "s后" suffix, so 10 shows
 * as "10s后". The row's icon is the checked image only when the entry's enabled flag is set;
 * otherwise it is the unchecked one.
 */
package com.telderix.app.call

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R
import app.timer.CountdownInfo

class TimeAdapter : BaseQuickAdapter<CountdownInfo, BaseViewHolder>(R.layout.item_call_time) {

    override fun convert(holder: BaseViewHolder, item: CountdownInfo) {
        holder.setText(R.id.tv_time, item.seconds.toString() + "s后" )
        if (item.enabled) {
            holder.setImageResource(R.id.iv_selected, R.mipmap.call_time_checked)
        } else {
            holder.setImageResource(R.id.iv_selected, R.mipmap.call_time_unchecked)
        }
    }
}
