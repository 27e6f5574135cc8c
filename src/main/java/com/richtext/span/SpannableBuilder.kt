/*
 * Collects text in one SpannableStringBuilder and remembers where the latest append began, so each
 * style call covers exactly that last part.
 */
package com.richtext.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView: setColor and setClickSpan apply to the text appended last;
 * create() puts the text on the view.
 */
class SpannableBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()
    /**
     * Offset where the latest appended part begins.
     */
    private var start = 0

    fun append(part: CharSequence): SpannableBuilder {
        // Taken before appending, so after "ab" then "cd" start is 2 and styles cover 2..4.
        start = text.length
        text.append(part)
        return this
    }

    fun setColor(color: Int): SpannableBuilder {
        // EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended later.
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpannableBuilder {
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun create(): SpannableStringBuilder {
        // The same builder is shown and returned, so later edits to it change the view's text
        // object too.
        textView.text = text
        return text
    }

    companion object {
        fun with(textView: TextView): SpannableBuilder = SpannableBuilder(textView)
    }
}
