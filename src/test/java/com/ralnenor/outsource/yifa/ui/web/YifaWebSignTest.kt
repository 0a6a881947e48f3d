/*
 * Tests the agreement-signing screen, YifaWebSignActivity. One test signs in with pending signs
 * and checks that each sign opens in order and must be agreed to before the main screen opens. The
 * other checks the sign screen's bridge methods. tallPage makes a WebView report a page 5000 high
 * at scale 1, so the screen's scroll-to-bottom check has something to measure.
 */
package com.ralnenor.outsource.yifa.ui.web

import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.netease.nim.uikit.business.session.activity.MessageActivity
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.*
import com.ralnenor.outsource.yifa.ui.login.bean.SignBean
import com.ralnenor.outsource.yifa.ui.login.bean.SignList
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.utils.openWebSign
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** Makes [web] report a page far taller than itself, as a long agreement does (Robolectric's WebView reports no content). */
fun tallPage(web: WebView) {
    // mProvider is the object WebView delegates to. A proxy of the WebViewProvider interface
    // answers getContentHeight and getScale and forwards every other call to the real provider.
    // Calls without arguments pass null, hence emptyArray.
    val provider = WebView::class.java.getDeclaredField("mProvider").apply { isAccessible = true }
    val real = provider.get(web)
    val type = Class.forName("android.webkit.WebViewProvider")
    provider.set(web, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
        when (m.name) { "getContentHeight" -> 5000; "getScale" -> 1f; else -> m.invoke(real, *(args ?: emptyArray())) }
    })
}

class YifaWebSignTest : AppTest() {
    @Test
    fun pendingSignsAfterLoginAreSignedInOrderThenMainOpens() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.loginChange)
        login.go("13800000005", "yifa1234")
        idleUntil { login.isFinishing }

        // Walks the two pending signs, signId 1 and then 2. Each agree finishes the screen and
        // starts the next, and the last one starts IndexActivity.
        var intent = login.next()!!
        for (type2 in listOf(false, true)) {
            assertEquals(YifaWebSignActivity::class.java.name, intent.target())
            assertTrue(intent.getStringExtra("yifa_web_url")!!.contains("signId=${if (type2) 2 else 1}&access_token="))
            val sign = Robolectric.buildActivity(YifaWebSignActivity::class.java, intent).setup().get()
            val web = sign.findViewById<WebView>(R.id.wvWebPageContent)
            // Only the second sign shows the tip.
            assertEquals(if (type2) View.VISIBLE else View.GONE, sign.findViewById<View>(R.id.tvTip).visibility)
            shadowOf(web).webViewClient.onPageFinished(web, null)
            shadowOf(Looper.getMainLooper()).idle()
            // Agree starts disabled, and the first sign counts down from 5S. After five seconds
            // the tall second sign still refuses until it is scrolled to the bottom.
            assertFalse(sign.findViewById<View>(R.id.btnagree).isEnabled)
            if (!type2) assertEquals("5S", sign.text(R.id.btnagree))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            if (type2) {
                tallPage(web)
                sign.tap(R.id.btnagree)
                assertEquals("请下拉阅读并确认", toastText())
                web.scrollTo(0, 5000)
            }
            sign.tap(R.id.btnagree)
            idleUntil { sign.isFinishing }
            intent = sign.next()!!
        }
        assertEquals(IndexActivity::class.java.name, intent.target())
        // Clears the cached user, so signing in again reloads it from the server. Empty signs
        // prove that both agreements were recorded.
        GlobalData.userInfo = UserInfoBean.empty()
        signIn("13800000005")
        assertTrue(GlobalData.userInfo.signs.isNullOrEmpty())
    }

    @Test
    fun signScreenAnswersItsBridgeSubset() {
        signIn("13800000002")
        // A one-entry SignList whose page is the loaded URL.
        val s = page<YifaWebSignActivity> { openWebSign(url = server.h5Base() + "s", signList = SignList(mutableListOf(SignBean(server.h5Base() + "s", "2", 0, 1)))) }
        val web = s.findViewById<WebView>(R.id.wvWebPageContent)
        shadowOf(web).webViewClient.onPageStarted(web, server.h5Base() + "s", null)
        // The sign screen's user JSON leaves out the mobile number, and, as on the web screen, it
        // is empty for another host.
        assertTrue(!s.loginUser().contains("mobile") && s.loginUser().contains("\"UserType\":2"))
        shadowOf(web).webViewClient.onPageStarted(web, "http://other.example/s", null)
        assertEquals("", s.loginUser())
        // an agreement that fits on the screen has nothing to scroll: agreeing goes to the server at once
        s.tap(R.id.btnagree)
        // The test server answers this sign with 签约不存在或已签署 (no such sign, or already signed).
        idleUntil { toastText() == "签约不存在或已签署" }
        js { s.showNativeNav() }
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.flWebPageNativeTitle).visibility)
        // The chat opens for account 3000001, not for the imId in the JSON, and only after idling.
        js { s.createIM("""{"imId":"yf10001","type":"1"}""") }
        idleUntil { shadowOf(s).peekNextStartedActivity() != null }
        assertEquals("3000001", s.next()!!.getStringExtra(MessageActivity.EXTRA_ACCOUNT))
        js { s.goBackHomepage() }
        assertEquals(IndexActivity::class.java.name, s.next().target())
    }
}
