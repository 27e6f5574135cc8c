/*
 * Binds AppItem rows with a label and one of three status views: start icon, progress bar or
 * success icon. Each bind first resets the default start icon, then lets two markers override it
 * in a fixed order.
 */
package com.main.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.appinfo.bean.AppItem
import com.zj.clear.speedrun.R

    class TaskStatusAdapter protected constructor() : BaseQuickAdapter<AppItem, BaseViewHolder>(R.layout.item_task_status) {

        @SuppressLint("UseCompatLoadingForDrawables")
        override fun convert(holder: BaseViewHolder, item: AppItem) {
            holder.setText(R.id.tv_name,item.label)
            val imageSuccess = holder.getView<AppCompatImageView>(R.id.success)
            val imageStart = holder.getView<AppCompatImageView>(R.id.imageStart)
            val progressBar = holder.getView<ProgressBar>(R.id.pb)
            // The reset runs first on every bind because holders are recycled. Without it a row
            // could keep the last item's status.
            imageSuccess.visibility = View.GONE
            imageStart.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            // A packageName equal to the literal "success" marks the progress state. So an item
            // with that name and isSelect false shows the spinner only.
            if (item.packageName == "success"){
                imageSuccess.visibility = View.GONE
                imageStart.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
            // Checked last, so isSelect wins when both hold. With neither flag set the row shows
            // the start icon set above.
            if (item.isSelect){
                progressBar.visibility = View.GONE
                imageSuccess.visibility = View.VISIBLE
                imageStart.visibility = View.GONE
            }
        }
    }
