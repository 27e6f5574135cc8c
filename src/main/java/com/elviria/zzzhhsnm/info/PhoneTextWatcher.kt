/*
 * Implements TextWatcher with all three callbacks empty, so attaching it leaves typed text
 * untouched.
 */
package com.elviria.zzzhhsnm.info

import android.text.Editable
import android.text.TextWatcher

class PhoneTextWatcher : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun afterTextChanged(editable: Editable) {}
}
