/*
 * Declares Kodein bindings that chain Retrofit into MessageApiService, then MessageRepository,
 * then MessageSystemViewModel, each resolving the previous link through instance(), so Retrofit
 * must be bound in whatever container imports this module.
 */
package com.ralnenor.outsource.yifa.ui.message

import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.mvvm.viewmodel.KotlinViewModelProvider
import com.ralnenor.outsource.yifa.api.MessageApiService
import com.ralnenor.outsource.yifa.ui.message.system.MessageSystemViewModel
import org.kodein.di.Kodein
import org.kodein.di.android.x.AndroidLifecycleScope
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.scoped
import org.kodein.di.generic.singleton
import retrofit2.Retrofit

private const val MESSAGE_KODEIN_MODULE_TAG = "message_kodein_module_tag"

val messageKodeinModule = Kodein.Module(MESSAGE_KODEIN_MODULE_TAG) {
    bind<MessageApiService>() with singleton {
        // Built lazily on first retrieval and then reused.
        instance<Retrofit>().create(MessageApiService::class.java)
    }

    bind<MessageRepository>() with singleton { MessageRepository(instance()) }

    //消息-系统
    bind<MessageSystemViewModel>() with scoped<Fragment>(AndroidLifecycleScope.multiItem).singleton {
        // The scoped singleton gives each Fragment its own view model, constructed with the bound
        // MessageRepository.
        KotlinViewModelProvider.of(context) { MessageSystemViewModel(instance()) }
    }
}
