/*
 * Lets fragments, activities and views post a lambda to their view's message queue, optionally
 * after a delay that defaults to 1200 ms. Fragment and activity forms forward to their root view,
 * so the view form does the posting.
 */
package com.ralnenor.lib.base.ext

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * 简化 [View.postDelayed] 方法
 */
fun Fragment.postRunnableDelayed(delayMillis: Long = 1200, runnable: () -> Unit) =
    this.requireView().postRunnableDelayed(delayMillis, runnable)

fun Activity.postRunnableDelayed(delayMillis: Long = 1200, runnable: () -> Unit) =
    this.window.decorView.postRunnableDelayed(delayMillis, runnable)

fun View.postRunnableDelayed(delayMillis: Long = 1200, runnable: () -> Unit) =
    this.postDelayed({ runnable.invoke() }, delayMillis)

/**
 * 简化 [View.post] 方法
 */
fun Fragment.postRunnable(runnable: () -> Unit) =
    this.requireView().postRunnable(runnable)

fun Activity.postRunnable(runnable: () -> Unit) =
    this.window.decorView.postRunnable(runnable)

fun View.postRunnable(runnable: () -> Unit) =
    this.post { runnable.invoke() }
