/*
 * Declares three Kodein modules, each keeping one password view model per AppCompatActivity for
 * that activity's lifecycle. Each view model is built through KotlinViewModelProvider with the
 * activity as context. Its constructor argument comes from instance(), so any container importing
 * a module must also bind that type.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val FORGET_KODEIN_MODULE_TAG = "forget_kodein_module_tag"
val forgetKodeinModule =  Kodein.Module(FORGET_KODEIN_MODULE_TAG){
    // The scope keys the singleton on the activity, so separate activities get separate view
    // models, while repeated lookups in one activity return the same object.
    bind<ForgetViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) { ForgetViewModel(instance()) }
    }
}
private const val FORGETANDSET_KODEIN_MODULE_TAG = "forgetandset_kodein_module_tag"
val forgetAndSetKodeinModule =  Kodein.Module(FORGETANDSET_KODEIN_MODULE_TAG){
    bind<ForgetAndSetViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) { ForgetAndSetViewModel(instance()) }
    }
}
private const val FIRSTSET_KODEIN_MODULE_TAG = "firstset_kodein_module_tag"
val firstSetKodeinModule =  Kodein.Module(FIRSTSET_KODEIN_MODULE_TAG){
    bind<UpDatePwdViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) { UpDatePwdViewModel(instance()) }
    }
}
