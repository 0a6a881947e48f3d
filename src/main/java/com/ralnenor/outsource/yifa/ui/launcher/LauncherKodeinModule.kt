/*
 * Declares the Kodein module, imported by its tag in LauncherActivity, that supplies
 * LauncherViewModel.
 */
package com.ralnenor.outsource.yifa.ui.launcher

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

const val LAUNCHER_KODEIN_MODULE_TAG = "launcher_kodein_module_tag"

val launcherKodeinModule = Kodein.Module(LAUNCHER_KODEIN_MODULE_TAG) {
    // One instance per AppCompatActivity lifecycle, built through KotlinViewModelProvider from the
    // activity context with an injected constructor argument.
    bind<LauncherViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) {
            LauncherViewModel(instance())
        }
    }
}
