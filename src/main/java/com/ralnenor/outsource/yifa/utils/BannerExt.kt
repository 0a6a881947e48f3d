/*
 * Builds the banner's dot indicator, a CircleIndicator, from a Context; the Fragment version uses
 * its host activity.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.youth.banner.indicator.CircleIndicator

fun Fragment.defaultCircleIndicator(): CircleIndicator {
    return this.requireActivity().defaultCircleIndicator()
}

fun Context.defaultCircleIndicator(): CircleIndicator {
    return CircleIndicator(this)
}
