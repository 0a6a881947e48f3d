package com.ralnenor.lib.base.utils

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

/**
 * 展示Loading
 * @param isLoading                 是否展示
 * @param allowManualDismiss        是否允许手动取消，默认可手动取消
 */
fun Context.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    if (isLoading) LoadingUtils.showLoading(this, allowManualDismiss)
    else LoadingUtils.dismissLoading()

/**
 * 展示Loading
 * @param isLoading                 是否展示
 * @param allowManualDismiss        是否允许手动取消，默认可手动取消
 */
fun Fragment.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    requireActivity().loading(isLoading, allowManualDismiss)

/**
 * The spinner drawn by the loading popup.
 */
internal fun createProgressDrawable(context: Context) =
    CircularProgressDrawable(context).apply { setStyle(CircularProgressDrawable.LARGE) }
