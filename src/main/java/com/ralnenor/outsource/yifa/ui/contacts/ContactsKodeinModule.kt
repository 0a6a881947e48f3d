/*
 * Wires the contacts feature into Kodein: a Retrofit-created API service feeds the repository,
 * which feeds the view model, and instance() resolves each link, so a Retrofit binding must exist
 * elsewhere in the container.
 */
package com.ralnenor.outsource.yifa.ui.contacts

import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.ContactsApiService
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import org.kodein.di.generic.with
import retrofit2.Retrofit

private const val CONTACTS_KODEIN_MODULE_TAG = "contacts_kodein_module_tag"

val contactsKodeinModule = Kodein.Module(CONTACTS_KODEIN_MODULE_TAG) {

    bind<ContactsApiService>() with singleton {
        instance<Retrofit>().create(ContactsApiService::class.java)
    }

    bind<ContactsRepository>() with singleton {
        ContactsRepository(
            instance()
        )
    }

    // Gives one view model per Fragment lifecycle scope, built through KotlinViewModelProvider
    // with that fragment as context.
    bind<ContactsViewModel>() with scoped<Fragment>(AndroidLifecycleScope).singleton {
        KotlinViewModelProvider.of(context) {
            ContactsViewModel(
                instance()
            )
        }
    }
}
