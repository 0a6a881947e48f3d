/*
 * Tells whether setRequestedOrientation may be called: on Android 8.0 exactly, a translucent or
 * floating activity must not request an orientation. The check reads the window style through
 * reflection on hidden framework classes, and any reflection failure counts as not translucent.
 */
package com.ralnenor.lib.base.ext

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import timber.log.Timber

/**
 * 修复 Activity 在 Android 8.0 版本崩溃的 bug:
 * Only fullscreen activities can request orientation
 */
fun Activity.canSetRequestedOrientation(): Boolean {
    try {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Timber.d("avoid calling setRequestedOrientation when Oreo.")
            return false
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return true
}

private fun Activity.isTranslucentOrFloating(): Boolean {
    var isTranslucentOrFloating = false
    try {
        val styleableRes = Class.forName("com.android.internal.R\$styleable")
        val fieldValue = styleableRes.getField("Window").get(null) as IntArray
        val typedArray = obtainStyledAttributes(fieldValue)
        val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
        method.isAccessible = true
        // The receiver is null because the target is a static method; its result is cast straight
        // to Boolean.
        isTranslucentOrFloating = method.invoke(null, typedArray) as Boolean
        typedArray.recycle()
        method.isAccessible = false
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
    return isTranslucentOrFloating
}
