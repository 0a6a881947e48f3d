/*
 * Creates a MagicIndicator CommonNavigator for a Context, or for a Fragment's host activity. The
 * optional block runs on it to configure it before it is returned.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

fun Fragment.defaultCommonNavigator(block: ((CommonNavigator) -> Unit)? = null): CommonNavigator {
    return this.requireActivity().defaultCommonNavigator(block)
}

fun Context.defaultCommonNavigator(block: ((CommonNavigator) -> Unit)? = null): CommonNavigator {
    return CommonNavigator(this).apply {
        block?.invoke(this)
    }
}
