package com.ralnenor.outsource.yifa

import android.os.Looper
import androidx.core.content.FileProvider
import backend.BackendServer
import com.blankj.utilcode.util.GsonUtils
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.utils.FastClickUtils
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Properties

/**
 * Base of the app's tests: a fresh stand-in backend per test, the app pointed at it through the
 * saved environment (as DebugActivity does), and the app's stored values cleared.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: BackendServer

    @Before
    fun startBackend() {
        // one port for the whole JVM: what the app keeps across tests (FileUploadUtil's service) still reaches it
        server = BackendServer.start(port)
        port = server.port()
        FastClickUtils.lastClickTime = 0
        // the key-value store outlives a test in this JVM: empty it, then reset GlobalData's fields
        (MMKV::class.java.getDeclaredField("values").apply { isAccessible = true }
            .get(MMKVUtils.INSTANCE) as Properties).clear()
        // earlier tests' screens stay subscribed to the static event buses: give each test empty ones
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps its roots (this test's own temporary dirs) in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        GlobalData.run {
            currentAuthToken = ""; currentCookieToken = ""; currentUserToken = ""; loginPhoneNumber = ""
            currentMallId = ""; currentBusinessNumber = ""; currentStallNumber = ""
            userInfo = UserInfoBean.empty()
        }
        MMKVUtils.INSTANCE.encode("current_env", server.envJson())
        CommonConstant.CURRENT_ENV = GsonUtils.fromJson(server.envJson(), CommonConstant.Environment::class.java)
    }

    @After
    fun stopBackend() = server.stop()

    companion object {
        private var port = 0
    }

    /** Runs the main looper until [done] holds; requests run on OkHttp's threads meanwhile. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Signs [phone] in as a stored session would: a token, then the user info fetched by the app. */
    fun signIn(phone: String) {
        GlobalData.currentAuthToken = server.tokenFor(phone)
        YifaApp.INSTANCE.updateUserInfo()
        idleUntil { GlobalData.userInfo.mobile == phone }
    }

    /** Runs [block], which ends by killing the process (logout relaunches the app): the exit is caught. */
    @Suppress("DEPRECATION")
    fun catchingExit(block: () -> Unit) {
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            block()
        } catch (e: SecurityException) {
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
