/*
 * Checks the app's shared OkHttpClient from the Kodein container: the headers it adds to each
 * request, the bearer token, the unauthorized event on a 401, and the refusal to send when
 * offline. client copies that client and appends an interceptor that records each request in sent.
 * Because it is appended, it runs after the app's own interceptors and sees the headers they
 * added.
 */
package com.ralnenor.lib.base.di

import android.net.ConnectivityManager
import android.os.Looper
import com.blankj.utilcode.util.AppUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.LibEvent
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.YifaApp
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * This locale gives the currentLocal header value CNzh asserted below.
 */
@Config(qualifiers = "zh-rCN")
class RetrofitKodeinModuleTest : AppTest() {
    private val sent = mutableListOf<Request>()
    private val client by lazy {
        YifaApp.INSTANCE.direct.instance<OkHttpClient>().newBuilder()
            .addInterceptor { sent += it.request(); it.proceed(it.request()) }.build()
    }

    private fun get(path: String) =
        client.newCall(Request.Builder().url(server.apiBase() + path).build()).execute().use { it.code }

    @Test
    fun headersTokenAndUnauthorizedEvent() {
        var unauthorized = 0
        // Counts each posted event. The main looper is idled before each count so that delivery
        // has happened.
        LiveEventBus.get(LibEvent.UserUnauthorized::class.java).observeForever { unauthorized++ }
        assertEquals(401, get("system/user/app/info"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, unauthorized)
        // AppTest leaves the token empty, so the first request carries no Authorization header and
        // gets 401.
        sent[0].run {
            assertTrue(header("traceId")!!.startsWith("Android_"))
            assertEquals(AppUtils.getAppVersionCode().toString(), header("appVersionCode"))
            assertEquals(AppUtils.getAppVersionName(), header("appVersionName"))
            assertEquals("CNzh", header("currentLocal"))
            assertEquals("Android", header("clientType"))
            assertNull(header("Authorization"))
        }
        GlobalData.currentAuthToken = server.tokenFor("13800000001")
        assertEquals(200, get("system/user/app/info"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, unauthorized)
        assertEquals("Bearer ${GlobalData.currentAuthToken}", sent[1].header("Authorization"))
        // Each request gets its own traceId.
        assertNotEquals(sent[0].header("traceId"), sent[1].header("traceId"))
    }

    @Test
    fun offlineRequestFailsBeforeSending() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        // With no active network, the app's interceptor throws before the recording one runs, so
        // sent stays empty.
        val e = assertThrows(NetException.Other::class.java) { get("system/file/app/version") }
        assertEquals("网络链接不可用", e.message)
        assertTrue(sent.isEmpty())
    }
}
