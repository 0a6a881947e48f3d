/*
 * Converts dp and sp to pixels with system densities read once at load.
 */
package com.meltaria.navigationlib.utils

import android.content.res.Resources

private val scale = Resources.getSystem().displayMetrics.density
private val fontScale = Resources.getSystem().displayMetrics.scaledDensity

fun dp2px(dpValue: Int): Int {
    // Adding 0.5 before truncating rounds to nearest: 3 at density 2.75 gives 8.25 + 0.5 = 8.75,
    // truncated to 8.
    return (dpValue * scale + 0.5f).toInt()
}

fun sp2px(spValue: Int): Int {
    return (spValue * fontScale + 0.5f).toInt()
}
