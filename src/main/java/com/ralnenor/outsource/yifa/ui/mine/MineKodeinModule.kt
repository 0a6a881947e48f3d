/*
 * Declares the Kodein module for the Mine screens. A Retrofit instance, which must be bound
 * elsewhere in the container, builds MineApiService. That service feeds a singleton
 * MineRepository, and the repository feeds MineViewModel.
 */
package com.ralnenor.outsource.yifa.ui.mine

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.MineApiService
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val MINE_KODEIN_MODULE_TAG = "mine_kodein_module_tag"

/**
 * Mine部分Kodein module封装
 */
val mineKodeinModule = Kodein.Module(MINE_KODEIN_MODULE_TAG) {
    // Singleton, so the Retrofit service proxy is created once, on first request, and then shared.
    bind<MineApiService>() with singleton { instance<Retrofit>().create(MineApiService::class.java) }
    bind<MineRepository>() with singleton { MineRepository(instance()) }
    // MineViewModel is bound once per lifecycle scope, so fragments and activities each get one
    // view model per lifecycle owner.
    bind<MineViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton { KotlinViewModelProvider.of(context) { MineViewModel(instance()) } }
    // MineInfoActivity resolves it in an activity context.
    bind<MineViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton { KotlinViewModelProvider.of(context) { MineViewModel(instance()) } }
}
