/*
 * Declares two Kodein modules, each binding one register view model that is created through
 * KotlinViewModelProvider for the requesting AppCompatActivity, with its repo pulled from the
 * container.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val REGISTER_KODEIN_MODULE_TAG = "register_kodein_module_tag"
private const val REGISTER_BEFORE_KODEIN_MODULE_TAG = "register_before_kodein_module_tag"

val registerKodeinModule = Kodein.Module(REGISTER_KODEIN_MODULE_TAG) {

    // Scoped singleton: each activity gets one instance, reused until that activity's lifecycle
    // ends.
    bind<RegisterViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // Here context is the scoped activity; instance() must find a matching repo binding
        // elsewhere, or lookup fails.
        KotlinViewModelProvider.of(context) {
            RegisterViewModel(
                repo = instance()
            )
        }
    }
}

val registerBeforeKodeinModule = Kodein.Module(REGISTER_BEFORE_KODEIN_MODULE_TAG) {

    // Same per-activity scoping as above, independent of RegisterViewModel.
    bind<RegisterBeforeViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) {
            RegisterBeforeViewModel(
                repo = instance()
            )
        }
    }
}
