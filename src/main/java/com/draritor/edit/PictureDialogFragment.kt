/*
 * Inflates the dialog layout, then in onViewCreated fills a two-column grid with an inline adapter
 * over the drawable resource ids from NotebookRepository.ids(). A tap wraps the tapped id in a
 * Picture and hands it to the listener held in a plain field; the dialog does not dismiss itself
 * on a tap.
 */
package com.draritor.edit

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notes.feature.notebook.NotebookRepository
import app.notes.feature.notebook.Picture
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zj.clear.speedrun.R

/**
 * A grid of the pictures a note can take (NotebookRepository.ids()); a tap tells the listener.
 */
class PictureDialogFragment : DialogFragment() {

    interface PictureSelectListener {
        fun onPictureSelected(picture: Picture)
    }

    private var pictureSelectListener: PictureSelectListener? = null

    /**
     * Passing null makes later taps do nothing.
     */
    fun setPictureSelectListener(listener: PictureSelectListener?) {
        pictureSelectListener = listener
    }

    fun showDialog(manager: FragmentManager, tag: String) {
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_notebook_picture, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_notebook_picture) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                holder.setImageResource(R.id.iv_picture, item)
            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_picture)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        recyclerView.adapter = adapter
        // ids() may return null, which the safe call passes on as a null list.
        adapter.setList(NotebookRepository.ids()?.toList())
        // position indexes adapter.data, the list set just above, so the Picture carries the id of
        // the cell tapped.
        adapter.setOnItemClickListener { _, _, position ->
            pictureSelectListener?.onPictureSelected(Picture(adapter.data[position]))
        }
    }

    companion object {
        fun newInstance(activity: Activity): PictureDialogFragment = PictureDialogFragment()
    }
}
