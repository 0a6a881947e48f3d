/*
 * Shows short toasts centered on screen from a string resource, a lambda or a string, skipping
 * null or empty text. Each call resets the shared toast maker's gravity to center before showing.
 */
package com.ralnenor.lib.base.ext

import android.view.Gravity
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.ralnenor.lib.base.utils.ResUtils

/**
 * 解决Toast不居中问题
 */
fun toast(@StringRes resId: Int?) {
    resId?.let { ResUtils.getString(it) }?.run {
        if (this.isNotEmpty()) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showShort(this)
        }
    }
}

/**
 * The lambda runs on every call, even when its result is then discarded as empty.
 */
fun toast(value: () -> String?) {
    value().run {
        if (!this.isNullOrEmpty()) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showShort(this)
        }
    }
}

fun toast(text: String?) {
    text.run {
        if (!this.isNullOrEmpty()) {
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
            ToastUtils.showShort(text)
        }
    }
}
