/*
 * Compresses one image with Luban. A loading indicator is shown when compression starts and hidden
 * on success or on error. The callback gets the compressed file, or null on failure.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import android.text.TextUtils
import com.ralnenor.lib.base.utils.loading
import java.io.File
import java.util.Locale
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 压缩指定文件
 */
fun Context.compressImage(file: File, callback: ((File?) -> Unit)? = null) {
    Luban.with(this)
        .load(file)
        .ignoreBy(300)
        .filter { path: String? ->
            !(TextUtils.isEmpty(path) || path!!.lowercase(Locale.getDefault()).endsWith(".gif"))
        }
        .setCompressListener(object : OnCompressListener {
            override fun onStart() {
                loading(true)
            }

            override fun onSuccess(compressed: File) {
                loading(false)
                callback?.invoke(compressed)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                loading(false)
                callback?.invoke(null)
            }
        }).launch()
}
