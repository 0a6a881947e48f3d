/*
 * Reads app resources by id through the Application from Utils.getApp(), so callers need no
 * Context of their own; values resolve against the application context, not any Activity.
 */
package com.ralnenor.lib.base.utils

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.annotation.ArrayRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

object ResUtils {
    fun getString(@StringRes id: Int): String = Utils.getApp().resources.getString(id)
    /**
     * formatArgs fill the string's format placeholders in order.
     */
    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String = Utils.getApp().resources.getString(id, *formatArgs)
    fun getStringArray(@ArrayRes id: Int): Array<out String> = Utils.getApp().resources.getStringArray(id)
    fun getInteger(@IntegerRes id: Int): Int = Utils.getApp().resources.getInteger(id)
    fun getBoolean(@BoolRes id: Int): Boolean = Utils.getApp().resources.getBoolean(id)
    /**
     * Returns the resolved ARGB color as an Int.
     */
    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)
    fun getColorStateList(@ColorRes id: Int): ColorStateList? = ContextCompat.getColorStateList(Utils.getApp(), id)
    /**
     * Returns the dimension in pixels as a Float, scaled by display metrics but not rounded.
     */
    fun getDimension(@DimenRes id: Int) = Utils.getApp().resources.getDimension(id)
    fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(Utils.getApp(), id)
}
