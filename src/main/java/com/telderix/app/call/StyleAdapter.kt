/*
 * Binds each call-style entry to its thumbnail and shows the selection overlay only when the
 * entry's selected flag is set. The activity refreshes the whole list after each tap, so the
 * overlay follows the flags.
 */
package com.telderix.app.call

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R
import app.model.call.bean.StyleBean

class StyleAdapter : BaseQuickAdapter<StyleBean, BaseViewHolder>(R.layout.item_call_style) {

    override fun convert(holder: BaseViewHolder, item: StyleBean) {
        holder.setImageResource(R.id.iv_style, item.imageRes)
        if (item.selected) {
            holder.setVisible(R.id.fl_select, true)
        } else {
            holder.setVisible(R.id.fl_select, false)
        }
    }
}
