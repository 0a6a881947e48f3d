/*
 * Tests the e-sign screen, H5Activity. It checks that the screen loads its URL with {user_id}
 * filled in, finishes on each of its callback schemes, opens from a SCHEMA_REAL link that carries
 * a URL, records video for file inputs, and answers its bridge calls. callback feeds a URL string
 * to the screen's shouldOverrideUrlLoading, as a page navigation would.
 */
package com.ralnenor.outsource.yifa.ui.web.esign

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.next
import com.ralnenor.outsource.yifa.ui.login.target
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import com.ralnenor.outsource.yifa.ui.web.chooserParams
import com.ralnenor.outsource.yifa.ui.web.grantCameraAndStorage
import com.ralnenor.outsource.yifa.ui.web.js
import com.ralnenor.outsource.yifa.ui.web.page
import com.ralnenor.outsource.yifa.utils.openWebESign
import com.ralnenor.outsource.yifa.widget.YifaWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder

class H5ActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var a: H5Activity
    private val web get() = a.findViewById<YifaWebView>(R.id.mWebView)

    /**
     * The default URL holds {user_id}, which becomes 10002 for the user signed in before each
     * test.
     */
    private fun open(url: String = server.h5Base() + "esign?id={user_id}") {
        a = page { openWebESign(url) }
    }

    private fun callback(url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    @Before
    fun signInStall() = signIn("13800000002")

    @Test
    fun loadsThePageAndEndsOnItsCallbacks() {
        open()
        assertEquals(server.h5Base() + "esign?id=10002", shadowOf(web).lastLoadedUrl)
        // Ordinary http pages are consumed and loaded by the screen itself.
        assertTrue(callback(server.h5Base() + "step2"))
        assertEquals(server.h5Base() + "step2", shadowOf(web).lastLoadedUrl)
        // An alipays link is handed to another app.
        callback("alipays://platformapi/startapp?appId=1")
        assertEquals("alipays", a.next()!!.data!!.scheme)
        // tsignCode=0 is read as success: the screen toasts the result and finishes.
        callback("js://signCallback?tsignCode=0")
        assertEquals("签署结果： 签署成功", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)

        open()
        // A real-name callback with status=false leaves the screen open. status=true toasts 认证成功
        // (verified) and finishes it.
        callback(H5Activity.SCHEMA_REAL + "?status=false")
        assertFalse(a.isFinishing)
        callback(H5Activity.SCHEMA_REAL + "?status=true")
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)

        open()
        // A sign callback toasts the signResult parameter and finishes the screen.
        callback(H5Activity.SCHEMA_SIGN + "?signResult=true")
        assertEquals("签署结果：  signResult = true", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)

        val realName = server.h5Base() + "real?a=1&b=2"
        // The real-name URL is URL-encoded, so its & stays inside realnameUrl. The manifest routes
        // the link to H5Activity, which loads the decoded URL.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(H5Activity.SCHEMA_REAL + "?realnameUrl=" + URLEncoder.encode(realName, "utf-8")))
        assertEquals(H5Activity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        a = Robolectric.buildActivity(H5Activity::class.java, link).setup().get()
        assertEquals(realName, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun fileChooserRecordsVideoForThePage() {
        grantCameraAndStorage()
        open()
        var got: Array<Uri>? = null
        // Both accept types start video capture. An OK result with a Uri gives a one-element
        // array, and a cancel gives an empty array rather than null: listOfNotNull(null) is empty.
        for ((accept, video) in listOf("video/*" to Uri.parse("content://media/video/1"), "image/*" to null)) {
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { got = it }, chooserParams(accept))
            val record = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals("android.media.action.VIDEO_CAPTURE", record.action)
            shadowOf(a).receiveResult(record, if (video != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(video))
            assertArrayEquals(listOfNotNull(video).toTypedArray(), got)
        }
    }

    @Test
    fun bridgeGivesLoginDataToAllowedPagesOnly() {
        open()
        // Before any page has started there is no URL to check, so loginUser is empty.
        assertEquals("", a.loginUser())
        shadowOf(web).webViewClient.onPageStarted(web, server.h5Base() + "esign", null)
        assertTrue(a.loginUser().contains("\"UserType\":2"))
        shadowOf(web).webViewClient.onPageStarted(web, "http://other.example/esign", null)
        assertEquals("", a.loginUser())
        js { a.showNativeNav() }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.flWebPageNativeTitle).visibility)
        // Opens the plain web screen and finishes this one.
        js { a.openNewWebPageAndClose(server.h5Base() + "done") }
        assertEquals(YifaWebActivity::class.java.name, a.next().target())
        assertTrue(a.isFinishing)
    }
}
