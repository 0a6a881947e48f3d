/*
 * Provides Timber logging shortcuts, one per priority, each taking an optional tag and a message
 * lambda; log behaves the same as logD.
 */
package com.ralnenor.lib.base.ext

import timber.log.Timber

/**
 * msg() runs before Timber is called, even if no tree will log it.
 */
fun log(tag: String? = null, msg: () -> String) = Timber.tag(tag).d(msg())

fun logV(tag: String? = null, msg: () -> String) = Timber.tag(tag).v(msg())

fun logD(tag: String? = null, msg: () -> String) = Timber.tag(tag).d(msg())

fun logI(tag: String? = null, msg: () -> String) = Timber.tag(tag).i(msg())

fun logW(tag: String? = null, msg: () -> String) = Timber.tag(tag).w(msg())

fun logE(tag: String? = null, msg: () -> String) = Timber.tag(tag).e(msg())

fun logWtf(tag: String? = null, msg: () -> String) = Timber.tag(tag).wtf(msg())
