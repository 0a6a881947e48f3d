// Stands in for WXShareMultiImage (com.sch.share): WeChat is not on this device, so nothing is
// shared and its auto-fill service stays off.
package com.sch.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap

object WXShareMultiImageHelper {
    fun shareToSession(activity: Activity, images: Array<Bitmap>, text: String?) {}

    fun shareToTimeline(activity: Activity, images: Array<Bitmap>, options: Options) {}

    fun isServiceEnabled(context: Context) = false

    fun openService(context: Context, callback: (Boolean) -> Unit) = callback(false)
}
