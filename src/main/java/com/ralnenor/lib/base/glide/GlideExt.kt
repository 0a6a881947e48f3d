package com.ralnenor.lib.base.glide

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import java.io.File
import kotlin.concurrent.thread
import timber.log.Timber

/** Loads [url] into this view; [placeholder] (0 = none) shows while loading and on error. */
fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = 0) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

/** As [loadImage], cropped to a circle. */
fun ImageView.loadImageCircle(url: String?, @DrawableRes placeholder: Int = 0) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(this)
}

/** Clears Glide's disk cache off the main thread, then calls [onCleared] on the main thread. */
fun clearGlideDiskCache(context: Context, onCleared: () -> Unit) {
    val glide = Glide.get(context)
    thread {
        glide.clearDiskCache()
        ThreadUtils.runOnUiThread { onCleared() }
    }
}

/**
 * Downloads [urls] into Glide's cache off the main thread and calls [onDone], on that thread,
 * with the files of those that loaded, in order.
 */
fun downloadImages(context: Context, urls: List<String>, onDone: (List<File>) -> Unit) {
    val app = context.applicationContext
    thread {
        onDone(urls.mapNotNull { url ->
            runCatching { Glide.with(app).downloadOnly().load(url).submit().get() }
                .onFailure { Timber.e(it, "download $url") }.getOrNull()
        })
    }
}
