package com.ralnenor.lib.base.utils

/**
 * 快速点击，默认600毫秒
 *
 */
fun isFastClick(): Boolean {
    // Every call updates lastClickTime, so a rejected click also restarts the 600 ms window.
    val time = System.currentTimeMillis()
    val fast = time - FastClickUtils.lastClickTime <= 600
    FastClickUtils.lastClickTime = time
    return fast
}

/**
 * Holds the time of the last click seen by [isFastClick].
 */
object FastClickUtils {
    @Volatile
    var lastClickTime = 0L
}
