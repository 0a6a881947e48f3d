/*
 * Creates ViewModels from a caller's lambda, scoped to a fragment or an activity.
 * ViewModelProvider runs the factory only when its store holds no instance for the requested
 * class, so later calls return the stored one and ignore the lambda.
 */
package com.ralnenor.lib.base.mvvm.viewmodel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * kotlin ViewModel 扩展
 */
class KotlinViewModelProvider private constructor() {
    companion object {

        inline fun <reified T : ViewModel> of(fragment: Fragment, noinline factory: () -> T): T {
            val provider = ViewModelProvider(fragment, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The unchecked cast holds because get is only called with T::class.java, the
                    // reified type the lambda returns.
                    return factory() as T
                }
            })
            return provider.get(T::class.java)
        }

        inline fun <reified T : ViewModel> of(fragmentActivity: FragmentActivity, noinline factory: () -> T): T {
            val provider = ViewModelProvider(fragmentActivity, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return factory() as T
                }
            })
            return provider.get(T::class.java)
        }
    }
}
