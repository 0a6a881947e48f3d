/*
 * Sets up a WebView with JavaScript, DOM storage, file access and wide-viewport layout, and passes
 * client events to optional listeners set after construction. The WebViewClient records in pageUrl
 * the URL each page starts loading, and passes on page-finished and URL-override events. The
 * WebChromeClient passes on titles and file-chooser requests, and onScrollChanged passes scroll
 * offsets to a ScrollInterface. Each listener lives in one nullable field, so a later setter
 * replaces the earlier one. An unset listener makes its callback do nothing or return false.
 */
package com.ralnenor.outsource.yifa.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * App 内通用 WebView：开启 JS 与本地存储，页面事件通过监听回调给使用方
 */
@SuppressLint("SetJavaScriptEnabled")
class YifaWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    /**
     * Gets each scroll change as new and old horizontal and vertical offsets, after the WebView
     * itself has handled it.
     */
    interface ScrollInterface {
        fun onSChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    private var onPageFinished: ((WebView, String?) -> Unit)? = null
    private var onReceivedTitle: ((WebView, String?) -> Unit)? = null
    private var onShowFileChooser: ((WebView, ValueCallback<Array<Uri>?>, WebChromeClient.FileChooserParams) -> Boolean)? = null
    private var shouldOverrideUrlLoading: ((WebView, String) -> Boolean)? = null
    private var scrollInterface: ScrollInterface? = null

    /** 当前页面的地址：页面开始加载时记下，JS 桥（非 UI 线程）据此判断页面来源 */
    @Volatile
    var pageUrl: String? = null
        private set

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Set when loading starts, so pageUrl names the new page while it is still
                // loading. Being volatile, a read on another thread sees the latest value.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                onPageFinished?.invoke(view, url)
            }

            // With no listener this returns false, so the WebView loads the URL itself. The
            // listener gets the request URL as a string.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                shouldOverrideUrlLoading?.invoke(view, request.url.toString()) ?: false
        }
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                onReceivedTitle?.invoke(view, title)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>?>,
                fileChooserParams: FileChooserParams
            ): Boolean = onShowFileChooser?.invoke(webView, filePathCallback, fileChooserParams) ?: false
        }
    }

    fun setOnPageFinishedListener(listener: (view: WebView, url: String?) -> Unit) {
        onPageFinished = listener
    }

    fun setOnReceivedTitleListener(listener: (view: WebView, title: String?) -> Unit) {
        onReceivedTitle = listener
    }

    fun setOnShowFileChooserListener(
        listener: (view: WebView, filePathCallback: ValueCallback<Array<Uri>?>, params: WebChromeClient.FileChooserParams) -> Boolean
    ) {
        onShowFileChooser = listener
    }

    fun setShouldOverrideUrlLoadingListener(listener: (view: WebView, url: String) -> Boolean) {
        shouldOverrideUrlLoading = listener
    }

    fun setOnCustomScrollChangeListener(listener: ScrollInterface) {
        scrollInterface = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollInterface?.onSChanged(l, t, oldl, oldt)
    }
}
