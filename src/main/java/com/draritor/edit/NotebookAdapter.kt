/*
 * Binds each NotebookBean to an item_notebook row, showing the picture's drawable resource only
 * when the note has a picture.
 */
package com.draritor.edit

import android.view.View
import app.notes.feature.notebook.NotebookBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R

/**
 * One row per note: title, content and its picture when it has one.
 */
class NotebookAdapter : BaseQuickAdapter<NotebookBean, BaseViewHolder>(R.layout.item_notebook) {

    override fun convert(holder: BaseViewHolder, item: NotebookBean) {
        holder.setText(R.id.tv_notebook_title, item.title)
        holder.setText(R.id.tv_notebook_content, item.content)
        val picture = item.picture
        // Visibility is set for both cases because rows are reused, so a row that last showed a
        // picture must hide it again.
        holder.setGone(R.id.iv_notebook_picture, picture == null)
        if (picture != null) {
            holder.setImageResource(R.id.iv_notebook_picture, picture.resId)
        }
    }
}
