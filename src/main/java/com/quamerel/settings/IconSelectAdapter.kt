/*
 * Shows each TimerItem as a CheckBox with the item's drawable above its text. The first position
 * gets a default background and text colour and is never checked. The other positions are checked
 * when their id equals the stored selected id.
 */
package com.quamerel.settings

import android.annotation.SuppressLint
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R

class IconSelectAdapter :
    BaseQuickAdapter<TimerItem, BaseViewHolder>(R.layout.item_icon) {

    /**
     * Stays -1 until setSelectedId is called, so no row starts checked unless an item id is -1.
     */
    private var selectedId = -1

    @SuppressLint("UseCompatLoadingForDrawables", "ResourceType")
    override fun convert(holder: BaseViewHolder, item: TimerItem) {

        val tvIcon = holder.getView<CheckBox>(R.id.tv_icon)

        // item.imageString is passed to getDrawable as a drawable resource id.
        val drawable = context.getDrawable(item.imageString)

        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size.
        drawable?.setBounds(
            0, 0,
            drawable.minimumWidth,
            drawable.minimumHeight
        )
        tvIcon.setCompoundDrawables(null, drawable, null, null)
        tvIcon.text = item.data

        if (holder.adapterPosition == 0) {
            tvIcon.setBackgroundResource(R.drawable.bg_icon_default_selector)
            tvIcon.setTextColor(context.resources.getColor(R.color.black_78, null))
            tvIcon.isChecked = false
        } else {
            tvIcon.setBackgroundResource(R.drawable.bg_icon_selector)
            tvIcon.setTextColor(context.resources.getColor(R.color.schedule_text, null))
            tvIcon.isChecked = selectedId == item.id
        }

    }

    /**
     * Only stores the id; rows already on screen change their checked state only when they are
     * rebound.
     */
    fun setSelectedId(id: Int) {
        selectedId = id
    }


}
