/*
 * Registers the login feature's dependencies in two Kodein modules. The first builds the login API
 * service from a Retrofit instance and wraps it in a singleton repository. The second gives each
 * activity one LoginViewModel, created through a factory that pulls that repository.
 */
package com.ralnenor.outsource.yifa.ui.login

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralnenor.outsource.yifa.api.LoginApiService
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val LOGIN_API_KODEIN_MODULE_TAG = "login_api_kodein_module_tag"

val loginApiKodeinModule = Kodein.Module(LOGIN_API_KODEIN_MODULE_TAG) {
    // Retrofit builds the service from the interface, so a Retrofit binding must exist in the same
    // container.
    bind<LoginApiService>() with singleton { instance<Retrofit>().create(LoginApiService::class.java) }
    bind<LoginRepository>() with singleton { LoginRepository(instance()) }
}

private const val LOGIN_KODEIN_MODULE_TAG = "login_kodein_module_tag"

val loginKodeinModule = Kodein.Module(LOGIN_KODEIN_MODULE_TAG) {
    // ViewModelProvider reuses a LoginViewModel already stored for the activity, so the factory
    // runs only when none exists.
    bind<LoginViewModel>() with scoped<AppCompatActivity>(AndroidLifecycleScope).singleton {
        ViewModelProvider(context, object : ViewModelProvider.Factory {
            override fun <U : ViewModel> create(modelClass: Class<U>): U {
                val repository = instance<LoginRepository>()
                // The factory builds a LoginViewModel whatever modelClass is requested, so the
                // cast cannot be checked.
                @Suppress("UNCHECKED_CAST")
                return LoginViewModel(repository) as U
            }

        }).get(LoginViewModel::class.java)
    }
}
