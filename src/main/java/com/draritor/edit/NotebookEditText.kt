package com.draritor.edit

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * The title and content fields of a note.
 */
class NotebookEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr)
