package com.ralnenor.lib.base.ext

import androidx.annotation.StringRes

/** Receiver forms of [toast]: null or empty text shows nothing. */
fun String?.toast() = toast(this)

fun @receiver:StringRes Int.toast() = toast(this)
