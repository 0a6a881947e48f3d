package com.ralnenor.lib.base.utils

/**
 * Holds the time of the last click seen by [isFastClick].
 */
object FastClickUtils {
    @Volatile
    var lastClickTime = 0L
}
