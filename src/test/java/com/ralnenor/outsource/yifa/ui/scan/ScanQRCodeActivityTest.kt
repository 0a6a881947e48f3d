/*
 * Drives the QR scanner screen under Robolectric. It hands decoded text straight to the screen's
 * capture helper and reads back either the page URL the screen opened or the toast it showed. The
 * first test reaches the scanner from the home title bar. It checks that text becomes a scanResult
 * page on the h5 base, with the text encoded as the code parameter and the session token appended,
 * and that another signed-in user gets the text back as is. The second test checks mall and
 * service links against the role and market parameters.
 */
package com.ralnenor.outsource.yifa.ui.scan

import com.hjq.bar.TitleBar
import com.king.zxing.CaptureHelper
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.home.HomeFragment
import com.ralnenor.outsource.yifa.ui.index.openIndex
import com.ralnenor.outsource.yifa.ui.index.page
import com.ralnenor.outsource.yifa.ui.index.webUrl
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.ui.web.grantCameraAndStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ScanQRCodeActivityTest : AppTest() {
    /** Scans [text] on a new scan screen: the page it opened, else what it toasted. */
    @Suppress("UNCHECKED_CAST")
    private fun scan(text: String): String? {
        // Clears old toasts, so a toast from an earlier scan can neither end the wait below at
        // once nor be read as this scan's result.
        ShadowToast.reset()
        // Builds and starts a new scan screen. The next statement reaches its CaptureHelper
        // through captureHelper$delegate, the backing field Kotlin makes for a by-lazy property,
        // and calls onResult with the text as though the camera had decoded it.
        val a = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()
        (ScanQRCodeActivity::class.java.getDeclaredField("captureHelper\$delegate").apply { isAccessible = true }
            .get(a) as Lazy<CaptureHelper>).value.onResult(text)
        // The screen ends a scan in one of three ways: it finishes, it toasts, or it starts
        // another activity, so the wait stops at whichever comes first.
        idleUntil { a.isFinishing || toastText() != null || shadowOf(a).peekNextStartedActivity() != null }
        // A started page wins over a toast, so a scan that opens a page returns its URL even if a
        // toast was also shown.
        return a.webUrl() ?: toastText()
    }

    @Test
    fun titleBarButtonOpensTheScannerAndTextGoesToTheUsersQrPage() {
        val index = openIndex("13800000002")
        grantCameraAndStorage()
        val bar = index.page<HomeFragment>().findViewById<TitleBar>(R.id.titleViewId)
        bar.getChildAt(2).performClick() // its right part
        // The click on the title bar's right part must launch ScanQRCodeActivity.
        assertEquals(ScanQRCodeActivity::class.java.name, shadowOf(index).nextStartedActivity.component?.className)

        // Template for the expected page: %s takes the encoded scan text, and the token is the
        // current session's.
        val qr = server.h5Base() + "scanResult?code=%s&access_token=" + GlobalData.currentAuthToken
        assertEquals(qr.format("aGVsbG8="), scan("hello"))
        // a mall link of another environment is plain text here
        assertEquals(qr.format("aHR0cDovL21hbGwtZGV2LmV4YW1wbGUvP21hcmtldGlkPVNDMDAx"), scan("http://mall-dev.example/?marketid=SC001"))
        // After switching to 13800000003, the same text no longer becomes a page: scan returns the
        // plain text.
        signIn("13800000003")
        assertEquals("hello", scan("hello"))
    }

    @Test
    fun mallAndServiceLinksAreCheckedAgainstTheRoleAndTheUsersMalls() {
        // Puts the app in the develop environment, pointed at the local test server. Under it the
        // mall-dev and service-dev links below are checked, not treated as plain text as in the
        // first test.
        CommonConstant.CURRENT_ENV = CommonConstant.Environment(CommonConstant.Environment.develop().NAME,
            server.apiBase(), server.h5Base(), server.uploadOldUrl())
        signIn("13800000002")
        val mall = "http://mall-dev.example/shop?"
        // User 13800000002 passes with market SC001 and a userType list containing 2. Another
        // market or a role of 1 gives 暂无权限 (no permission). A missing role or a missing market
        // each has its own message.
        assertEquals(mall + "marketid=SC001&userType=2,3", scan(mall + "marketid=SC001&userType=2,3"))
        assertEquals("暂无权限", scan(mall + "marketid=SC002&userType=2"))
        assertEquals("暂无权限", scan(mall + "marketid=SC001&userType=1"))
        assertEquals("参数中不包含角色", scan(mall + "marketid=SC001"))
        assertEquals("参数中不包含市场", scan(mall + "userType=2"))
        val service = "http://service-dev.example/repair?"
        // Stall links need twh to name the user's stall, A-102 in market SC001. B-201 is refused
        // as the wrong stall, and a link without scXh is refused for a missing parameter.
        assertEquals(service + "twh=A-102&scXh=SC001&userType=2", scan(service + "twh=A-102&scXh=SC001&userType=2"))
        assertEquals("不是指定档口，请确认档口", scan(service + "twh=B-201&scXh=SC001&userType=2"))
        assertEquals("缺少必要参数", scan(service + "twh=A-102&userType=2"))
    }
}
