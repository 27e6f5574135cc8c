/*
 * Dialog that shows a single string resource in the dialog_message layout. The caller sets
 * messageResId before the view is created, and a null value falls back to the common loading text.
 */
package com.elviria.zzzhhsnm.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zj.clear.speedrun.R

class MessageDialogFragment : DialogFragment() {

    /**
     * Kept only in this field and not in the fragment arguments. An instance recreated by the
     * system therefore starts with null and shows the loading text.
     */
    var messageResId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val messageTextView = requireView().findViewById<TextView>(R.id.tvMessage)
        messageTextView.text = getString(messageResId ?: R.string.common_loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
