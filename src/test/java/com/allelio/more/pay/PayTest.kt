/*
 * Checks that each payment call from the web page reaches its payment path and that the answer
 * goes back to the page. The answer arrives as a javascript:ylSdkPayResult(...) URL loaded into
 * the screen's WebView. Each test signs a user in and opens the pay page first. told reads the
 * last URL loaded into that WebView, so each assertion sees only the latest answer.
 */
package com.allelio.more.pay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.example.caller.BankABCCaller
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import com.ralnenor.outsource.yifa.ui.web.js
import com.ralnenor.outsource.yifa.ui.web.page
import com.ralnenor.outsource.yifa.utils.openWeb
import com.valteno.soft.wxapi.AbcActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PayTest : AppTest() {
    private lateinit var a: YifaWebActivity
    private val told get() = shadowOf(a.findViewById<android.webkit.WebView>(R.id.wvWebPageContent)).lastLoadedUrl

    @Before
    fun openPayPage() {
        signIn("13800000002")
        a = page { openWeb(url = server.h5Base() + "pay") }
    }

    @After
    fun noBankApp() {
        // The bank-app flag is set on BankABCCaller itself and would otherwise carry into later
        // tests.
        BankABCCaller.bankABCAvailable = false
    }

    @Test
    fun paymentsReachTheirSdksAndTheResultGoesToThePage() {
        // With no payment apps installed, the Alipay call answers the page with code 1003. The
        // mini-program, WeChat and bank calls only show a toast.
        js { a.aliPay("""{"orderId":"1"}""") }
        assertEquals("""javascript:ylSdkPayResult({"resultCode":"1003","resultInfo":"支付客户端未安装"})""", told)
        js { a.aliMiniPay("""{"orderId":"2"}""") }
        assertEquals("未安装支付宝", toastText())
        js { a.wechatPay("""{"userName":"gh_1","path":"pay","miniprogramType":0}""") }
        assertEquals("未安装微信", toastText())
        js { a.abcPay("""{"TokenID":"t1"}""") }
        assertEquals("没有安装中国农业银行app，或已安装但版本不支持，请更新到最新版本", toastText())

        BankABCCaller.bankABCAvailable = true
        // The bank app comes back through AbcActivity, so another app must be able to start it.
        assertTrue(a.packageManager.getActivityInfo(ComponentName(a, AbcActivity::class.java), 0).exported)
        js { a.abcPay("""{"TokenID":"t1"}""") }
        // Acts as the bank app's return: AbcActivity passes its extra to the page as resultInfo
        // with code 200, then closes.
        assertTrue(Robolectric.buildActivity(AbcActivity::class.java, Intent().putExtra("from_bankabc_param", "paid")).setup().get().isFinishing)
        assertEquals("""javascript:ylSdkPayResult({"resultCode":"200","resultInfo":"paid"})""", told)

        js { a.cloudQuickPay("""{"tn":"t2"}""") }
        // Request code 10 with pay_result success is the cloud quick pay answer, and it shows a
        // success toast.
        shadowOf(a).callOnActivityResult(10, Activity.RESULT_OK, Intent().putExtra("pay_result", "success"))
        assertEquals("云闪付支付成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun alipayMiniProgramAnswerGoesToThePage() {
        val back = Robolectric.buildActivity(AlipayMiniProgramCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("yifa://pay?errCode=1000&errStr=cancel"))).setup().get()
        // An errCode of 1000 reaches the page with errStr as resultInfo, and the callback screen
        // closes.
        assertTrue(back.isFinishing)
        assertEquals("""javascript:ylSdkPayResult({"resultCode":"1000","resultInfo":"cancel"})""", told)
        Robolectric.buildActivity(AlipayMiniProgramCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("yifa://pay?errCode=2003"))).setup()
        // Code 2003 shows a dialog and sends nothing to the page, which still holds the earlier
        // cancel answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("""javascript:ylSdkPayResult({"resultCode":"1000","resultInfo":"cancel"})""", told)
    }
}
