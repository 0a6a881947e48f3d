/*
 * Wires the home screen into Kodein: a Retrofit-built API service feeds a repository, which feeds
 * a view model scoped to a fragment. Resolving any of these bindings needs a Retrofit binding in
 * the same container.
 */
package com.ralnenor.outsource.yifa.ui.home

import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.HomeApiService
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import org.kodein.di.android.x.AndroidLifecycleScope
import retrofit2.Retrofit

private const val HOME_KODEIN_MODULE_TAG = "home_kodein_module_tag"

val homeKodeinModule = Kodein.Module(HOME_KODEIN_MODULE_TAG) {
    // Because this is a singleton, Retrofit builds the service proxy once per container and reuses
    // it on every later request.
    bind<HomeApiService>() with singleton { instance<Retrofit>().create(HomeApiService::class.java) }

    bind<HomeRepository>() with singleton { HomeRepository(instance()) }

    // One view model per fragment lifecycle
    bind<HomeViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // Here context is the Fragment that owns the scope, so each fragment gets its own cached
        // instance.
        KotlinViewModelProvider.of(context) { HomeViewModel(instance()) }
    }
}
