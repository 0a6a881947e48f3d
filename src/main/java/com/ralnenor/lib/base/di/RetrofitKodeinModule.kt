/*
 * Builds the app's HTTP stack as a Kodein module: one OkHttpClient singleton runs four tagged
 * interceptors, and a Retrofit built on that client and a shared Gson converter. For each call,
 * the interceptors run in the order they are added: fail fast when offline, attach tracing,
 * version, locale and auth headers, report 401 responses, then log.
 */
package com.ralnenor.lib.base.di

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.NetworkUtils
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.LibEvent
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.internal.platform.Platform
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.UUID

private const val RETROFIT_KODEIN_MODULE_TAG = "retrofit_kodein_module_tag"

val retrofitKodeinModule = Kodein.Module(RETROFIT_KODEIN_MODULE_TAG) {
    bind() from singleton { GsonConverterFactory.create() }

    // A provider, so every injection builds a fresh Retrofit, reading the base URL again each
    // time, while all of them share the singleton client and converter.
    bind() from provider {
        Retrofit.Builder()
            .baseUrl(CommonConstant.CURRENT_ENV.URL_BASE)
            .client(instance())
            .addConverterFactory(instance())
            .build()
    }

    bind<Interceptor>("OkHttpClientInterceptorConnectionIntercept") with singleton {
        // Throws before chain.proceed, so no request is sent while offline and the exception
        // reaches the caller.
        Interceptor { chain ->
            if (!NetworkUtils.isConnected()) {
                throw NetException.Other("网络链接不可用")
            }
            chain.proceed(chain.request())
        }
    }

    bind<Interceptor>("OkHttpClientInterceptorQueryParameterIntercept") with singleton {
        Interceptor { chain ->
            val original = chain.request()
            val builder = original.newBuilder()
            // Any exception here is only logged, and the request still goes out with whatever
            // headers were added before the failure.
            try {
                builder.addHeader("traceId", "Android_" + UUID.randomUUID())
                builder.addHeader("appVersionCode", AppUtils.getAppVersionCode().toString())
                builder.addHeader("appVersionName", AppUtils.getAppVersionName())
                val currentLocale = LanguageUtils.getAppContextLanguage()
                // Country comes before language, so a locale with country US and language en gives
                // USen.
                builder.addHeader("currentLocal", currentLocale.country + currentLocale.language)
                builder.addHeader("clientType", "Android")
                val token = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_AUTH_TOKEN)
                // With a null or empty stored token, no Authorization header is sent.
                if (!token.isNullOrEmpty()) {
                    builder.addHeader("Authorization", "Bearer $token")
                }
            } catch (e: Exception) {
                Timber.d("QueryParameterInterceptor Exception:\n$e")
            }
            chain.proceed(builder.build())
        }
    }

    bind<Interceptor>("OkHttpClientInterceptorUnauthorizedIntercept") with singleton {
        Interceptor { chain ->
            val originalRequest = chain.request()
            val response = chain.proceed(originalRequest)
            // Returns the response unchanged; a 401 only posts a UserUnauthorized event for
            // listeners.
            if (response.code == 401) LiveEventBus.get(LibEvent.UserUnauthorized::class.java)
                .post(LibEvent.UserUnauthorized)
            response
        }
    }

    bind<Interceptor>("OkHttpClientInterceptorLoggingIntercept") with singleton {
        LoggingInterceptor.Builder()
            .setLevel(Level.BASIC)
            .log(Platform.INFO)
            .request("Http-Request")
            .response("Http-Response")
            .build()
    }

    // Logging is added last, so it sees requests that already carry the added headers.
    bind() from singleton {
        OkHttpClient.Builder()
            .addInterceptor(instance<Interceptor>("OkHttpClientInterceptorConnectionIntercept"))
            .addInterceptor(instance<Interceptor>("OkHttpClientInterceptorQueryParameterIntercept"))
            .addInterceptor(instance<Interceptor>("OkHttpClientInterceptorUnauthorizedIntercept"))
            .addInterceptor(instance<Interceptor>("OkHttpClientInterceptorLoggingIntercept"))
            .build()
    }
}
