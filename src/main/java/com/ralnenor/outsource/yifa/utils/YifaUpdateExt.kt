/*
 * Shows the update popup from any Context, or from a Fragment through requireContext.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment

/**
 *  Yifa更新弹窗
 */
fun Fragment.showYifaUpdatePopup() {
    requireContext().showYifaUpdatePopup()
}

/**
 *  Yifa更新弹窗
 */
fun Context.showYifaUpdatePopup() {
    UpdatePopup(this).showPopupWindow()
}
