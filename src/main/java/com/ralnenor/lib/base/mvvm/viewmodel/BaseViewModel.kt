package com.ralnenor.lib.base.mvvm.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 基础的 [ViewModel]
 */
open class BaseViewModel : ViewModel() {

    /** The current value; throws when there is none. */
    protected fun <T> MutableLiveData<T>.requireValue(): T = checkNotNull(value) { "LiveData has no value" }

    protected fun <T> MutableLiveData<T>.getOrThrow(): T = requireValue()

    protected fun <T> MutableLiveData<T>.checkNullValue(): T = requireValue()

    /** Replaces the value with [block] of the current one: set at once on the main thread, else posted. */
    protected fun <T> MutableLiveData<T>.update(block: (T) -> T) {
        val next = block(requireValue())
        if (Looper.myLooper() == Looper.getMainLooper()) value = next else postValue(next)
    }

    protected fun <T> MutableLiveData<T>.setState(reducer: T.() -> T) = update(reducer)
}
