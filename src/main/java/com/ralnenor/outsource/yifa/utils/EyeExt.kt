/*
 * Switches a password field between shown and masked text, then moves the cursor to the end.
 */
package com.ralnenor.outsource.yifa.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.ralnenor.lib.base.widget.ClearEditText

fun eyeChange(select: Boolean, et: ClearEditText) {
    // When select is true the characters are shown; when it is false they are masked.
    if (select) {
        et.transformationMethod = HideReturnsTransformationMethod.getInstance()
    } else {
        et.transformationMethod = PasswordTransformationMethod.getInstance()
    }
    et.text.apply {
        if (this is Spannable) {
            // 光标移到末尾
            Selection.setSelection(this, this.length)
        }
    }
}
