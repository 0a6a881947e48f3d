package com.meltaria.slidebacklib

import android.app.Activity
import android.view.MotionEvent
import android.view.Window

/**
 * Calls [callback] when a touch that starts within 24dp of the left edge is lifted at least a third
 * of the screen width further right. The touches still go on to the activity.
 */
fun Activity.registerSlideBack(callback: () -> Unit) {
    val metrics = resources.displayMetrics
    window.callback = SlideBackCallback(window.callback, 24 * metrics.density, metrics.widthPixels / 3f, callback)
}

fun Activity.unregisterSlideBack() {
    (window.callback as? SlideBackCallback)?.let { window.callback = it.origin }
}

private class SlideBackCallback(
    val origin: Window.Callback,
    private val edge: Float,
    private val distance: Float,
    private val callback: () -> Unit
) : Window.Callback by origin {
    private var downX = -1f

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = if (event.x <= edge) event.x else -1f
            MotionEvent.ACTION_UP -> if (downX >= 0 && event.x - downX >= distance) callback()
        }
        return origin.dispatchTouchEvent(event)
    }
}
