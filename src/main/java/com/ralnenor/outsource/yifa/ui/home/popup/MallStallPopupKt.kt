@file:JvmName("MallStallPopupKt")

package com.ralnenor.outsource.yifa.ui.home.popup

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import razerdp.basepopup.BasePopupWindow

/**
 * requireActivity throws if the fragment is not attached, so call this only while it is.
 */
fun Fragment.createMallStallPopup(): MallStallPopup = requireActivity().createMallStallPopup()

fun Context.createMallStallPopup(): MallStallPopup {
    return MallStallPopup(this)
}

/**
 * This replaces any dismiss listener set before.
 */
fun BasePopupWindow.setOnDismissListener(onDismiss: () -> Unit) {
    onDismissListener = object : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            onDismiss.invoke()
        }
    }
}

/**
 * This always returns true, so it never blocks showing. It replaces any earlier before-show
 * callback.
 */
fun BasePopupWindow.setOnShowListener(onShow: () -> Unit) {
    setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
        override fun onBeforeShow(anchorView: View?, popupView: View?, alignBackground: Boolean): Boolean {
            onShow.invoke()
            return true
        }
    })
}
