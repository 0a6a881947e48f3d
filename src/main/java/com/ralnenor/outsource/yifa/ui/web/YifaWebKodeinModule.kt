/*
 * Declares a Kodein module that wires the web screen's layers in a chain: a Retrofit instance,
 * which the container must already provide, yields the API service, the service feeds the
 * repository, and the repository feeds the view model.
 */
package com.ralnenor.outsource.yifa.ui.web

import androidx.appcompat.app.AppCompatActivity
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.YifaWebApiService
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val YIFA_WEB_KODEIN_MODULE_TAG = "yifa_web_kodein_module_tag"
val yifaWebKodeinModule = Kodein.Module(name = YIFA_WEB_KODEIN_MODULE_TAG) {

    bind<YifaWebApiService>() with singleton {
        instance<Retrofit>().create(YifaWebApiService::class.java)
    }

    bind<YifaWebRepository>() with singleton {
        YifaWebRepository(instance())
    }

    // The view model is kept once per AppCompatActivity lifecycle, so each activity gets its own
    // instance; context here is that activity.
    bind<YifaWebViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) { YifaWebViewModel(instance()) }
    }
}
