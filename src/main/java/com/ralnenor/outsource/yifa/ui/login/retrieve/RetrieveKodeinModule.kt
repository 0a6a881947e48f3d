/*
 * Supplies the retrieve screen's view model to the activity's Kodein container under a tagged
 * module.
 */
package com.ralnenor.outsource.yifa.ui.login.retrieve

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton

private const val RETRIEVE_KODEIN_MODULE_TAG = "retrieve_kodein_module_tag"

public val retrieveKodeinModule = Kodein.Module(RETRIEVE_KODEIN_MODULE_TAG) {

    // One instance per activity lifecycle, created through KotlinViewModelProvider with its
    // constructor argument resolved from the container.
    bind<RetrieveViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) { RetrieveViewModel(instance()) }
    }

}
