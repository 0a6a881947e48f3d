/*
 * Wraps LiveEventBus with types: the reified event class selects the channel, so posts and
 * observers for the same class meet.
 */
package com.ralnenor.lib.base.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEvent

inline fun <reified T : LiveEvent> postEvent(value: T) =
    LiveEventBus.get(T::class.java).post(value)

/**
 * The delay is in milliseconds and defaults to 1200.
 */
inline fun <reified T : LiveEvent> postEventDelay(value: T, delay: Long = 1200) =
    LiveEventBus.get(T::class.java).postDelay(value, delay)

/**
 * Sticky observers also receive the last event posted before they subscribed.
 */
inline fun <reified T : LiveEvent> LifecycleOwner.observeStickyEvent(crossinline observer: (T) -> Unit) =
    LiveEventBus.get(T::class.java).observeSticky(this, Observer<T> { observer(it) })

inline fun <reified T : LiveEvent> LifecycleOwner.observeEvent(crossinline observer: (T) -> Unit) =
    LiveEventBus.get(T::class.java).observe(this, Observer<T> { observer(it) })
