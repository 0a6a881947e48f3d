/*
 * Kodein bindings for the QR scan screen: a Retrofit instance, which the container must also bind,
 * creates HomeApiService. That service goes into a singleton HomeRepository, and the repository is
 * injected into one ScanQrModel per AppCompatActivity lifecycle.
 */
package com.ralnenor.outsource.yifa.ui.scan

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.HomeApiService
import com.ralnenor.outsource.yifa.ui.home.HomeRepository
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val SCANQR_KODEIN_MODULE_TAG = "scanqr_kodein_module_tag"

@Suppress("unused")
val scanQrKodeinModule = Kodein.Module(SCANQR_KODEIN_MODULE_TAG) {
    // api
    bind<HomeApiService>() with singleton { instance<Retrofit>().create(HomeApiService::class.java) }

    // repository
    bind<HomeRepository>() with singleton { HomeRepository(instance()) }

    // viewmodel
    bind<ScanQrModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        // In this scoped block, context is the scoping AppCompatActivity, so the view model
        // belongs to that activity, and instance() resolves the HomeRepository singleton.
        KotlinViewModelProvider.of(this.context) { ScanQrModel(instance()) }
    }
}
