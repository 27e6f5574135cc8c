/*
 * Shows each TaskItem's label with either a success image or a progress bar, depending on
 * isComplete.
 */
package com.main.adapter

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.model.bean.TaskItem
import com.zj.clear.speedrun.R

    class CompletionAdapter (mcontext: Context):
        BaseQuickAdapter<TaskItem, BaseViewHolder>(R.layout.item_complet){

        override fun convert(holder: BaseViewHolder, item: TaskItem) {
            holder.setText(R.id.txt_name,item.label)
            val imageSuccess = holder.getView<AppCompatImageView>(R.id.image_success)
            val progressBar = holder.getView<ProgressBar>(R.id.pb_complete)
            // Both views are set on every bind so a recycled row never shows both or neither.
            // Complete rows show the image, pending rows show the spinner.
            if (item.isComplete){
                imageSuccess.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }else{
                imageSuccess.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }
    }
