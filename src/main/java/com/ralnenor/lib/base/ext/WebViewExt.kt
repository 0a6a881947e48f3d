package com.ralnenor.lib.base.ext

import android.view.ViewGroup
import android.webkit.WebView

/**
 * Detaches the WebView, stops it and frees it; call it when its screen is destroyed.
 */
fun WebView?.destroyWebView() {
    this ?: return
    (parent as? ViewGroup)?.removeView(this)
    stopLoading()
    clearHistory()
    removeAllViews()
    destroy()
}
