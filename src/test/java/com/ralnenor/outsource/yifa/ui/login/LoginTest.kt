/*
 * Drives the login screen end to end against the test server. It covers the verification-code path
 * with its 60-second countdown, and the local and server refusals that lead to the retrieve and
 * forget screens. It covers the password path, including a first login that must set a password,
 * and the agreement links and service number. The type, tap and go helpers fill the form like a
 * user. Each test then waits on a toast, a dialog or the screen finishing rather than on fixed
 * delays; the one exception is the countdown, which is run forward on the looper.
 */
package com.ralnenor.outsource.yifa.ui.login

import android.content.Intent
import android.os.Looper
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import com.netease.nimlib.sdk.NIMClient
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetActivity
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetAndSetActivity
import com.ralnenor.outsource.yifa.ui.login.retrieve.RetrieveActivity
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginTest : AppTest() {
    /**
     * The login layout carries the same content-layout id as the launcher. Every test that uses
     * this helper waits for that view to be visible before typing.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .also { a -> idleUntil { a.findViewById<View>(R.id.clLauncherContentLayout).visibility == View.VISIBLE } }

    @Test
    fun codeLoginCountsDownThenOpensMain() {
        // opened as on a device: a role-card tap on the launcher, which stays beneath as the task's root
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleUntil { launcher.findViewById<View>(R.id.clLauncherContentLayout).visibility == View.VISIBLE }
        launcher.tap(R.id.cvLauncherSelectRoleStaff)
        // The intent the staff card started on the launcher is what opens the login screen here.
        val controller = Robolectric.buildActivity(LoginActivity::class.java, launcher.next())
        // The screen is marked as not the task root before setup, so it behaves as one opened over
        // the launcher, and the next line checks it does not finish itself.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val a = controller.setup().get()
        assertFalse(a.isFinishing)
        // With the phone field still empty, the code button starts disabled.
        assertFalse(a.findViewById<View>(R.id.tvLoginGetVerificationCode).isEnabled)
        a.type(R.id.etLoginPhoneNumber, "13800000001")
        a.tap(R.id.tvLoginGetVerificationCode)
        // The countdown's first tick shows 60S, which proves the server accepted the code request.
        idleUntil { a.text(R.id.tvLoginGetVerificationCode) == "60S" }
        // Moving the main looper 60 seconds ahead runs the countdown out, after which the button
        // shows its string resource again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(a.getString(R.string.get_verification_code), a.text(R.id.tvLoginGetVerificationCode))
        // server.lastCode gives the code the test server issued for this phone.
        a.go("13800000001", server.lastCode("13800000001")!!)
        idleUntil { a.isFinishing }
        assertEquals(IndexActivity::class.java.name, a.next().target())
        assertEquals("13800000001", GlobalData.loginPhoneNumber)
        assertNotEquals("", GlobalData.currentAuthToken)
        // A successful login also signs the user in to the NIM SDK, under the account the test
        // server holds for this user.
        assertEquals("yf10001", NIMClient.getAccount())
    }

    @Test
    fun codeLoginChecksAndServerRefusals() {
        val a = login()
        // This number fails the local phone check, and the refusal appears as a toast.
        a.type(R.id.etLoginPhoneNumber, "23800000001")
        a.tap(R.id.tvLoginGetVerificationCode)
        idleUntil { toastText() == a.getString(R.string.phone_number_local_check_fail) }
        a.type(R.id.etLoginPhoneNumber, "13900000009")
        a.tap(R.id.tvLoginGetVerificationCode)
        idleUntil { dialogText() == "该手机号未注册" }
        // The server refuses an unregistered phone, and no code is recorded for it.
        assertNull(server.lastCode("13900000009"))
        // With the agreement box unchecked, the tap is refused at once with a toast, so the check
        // needs no wait.
        a.go("13800000001", "123456", agree = false)
        assertEquals(" 请先阅读并同意协议", toastText())
        a.go("13800000001", "123456")
        idleUntil { dialogText() == "验证码错误或已过期" }
        // Confirming the wrong-code dialog opens the retrieve screen.
        answerDialogYes()
        assertEquals(RetrieveActivity::class.java.name, a.next().target())
    }

    @Test
    fun passwordLoginRulesThenFirstPasswordIsSet() {
        val a = login()
        // The toggle switches to password mode: its label then offers code login, and the password
        // field shows.
        a.tap(R.id.loginChange)
        assertEquals("验证码登录", a.text(R.id.loginChange))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.etLoginVerificationPwd).visibility)
        a.type(R.id.etLoginPhoneNumber, "13800000003")
        a.type(R.id.etLoginVerificationPwd, "1234567")
        // A 7-character password keeps the login button disabled, while the longer one typed below
        // enables it.
        assertFalse(a.findViewById<View>(R.id.btnLoginGo).isEnabled)
        a.tap(R.id.imgEye1)
        // The eye icon switches the field to plain text.
        assertSame(HideReturnsTransformationMethod.getInstance(), a.findViewById<EditText>(R.id.etLoginVerificationPwd).transformationMethod)
        a.go("13800000003", "wrongpass")
        assertTrue(a.findViewById<View>(R.id.btnLoginGo).isEnabled)
        idleUntil { dialogText() == "密码错误，是否找回密码？" }
        answerDialogYes()
        assertEquals(ForgetActivity::class.java.name, a.next().target())

        // The server treats this password as a first login. The screen finishes and starts the
        // set-password screen with both first-login extras set.
        a.go("13800000003", "33010219900708301X")
        idleUntil { a.isFinishing }
        val intent = a.next()!!
        assertTrue(intent.getBooleanExtra("from_login_first", false) && intent.getBooleanExtra("is_first", false))
        val set = Robolectric.buildActivity(ForgetAndSetActivity::class.java, intent).setup().get()
        assertEquals("设置密码", set.text(R.id.tv_tip2))
        // Back is swallowed, so the screen stays open until a password is set.
        set.onBackPressed()
        assertFalse(set.isFinishing)
        set.type(R.id.etSetPsdfirst, "newpass88")
        set.type(R.id.etsetpsdsecond, "newpass88")
        set.tap(R.id.btnsetpsdGo)
        idleUntil { set.isFinishing }
        assertEquals(IndexActivity::class.java.name, set.next().target())
    }

    @Test
    fun agreementLinksOpenWebAndServiceNumberDials() {
        val a = login()
        a.tap(R.id.tvLoginUserAgreement)
        a.next()!!.let {
            assertEquals(YifaWebActivity::class.java.name, it.target())
            assertEquals("https://portal.example/yonghuxieyi.html", it.getStringExtra("yifa_web_url"))
        }
        a.tap(R.id.tvLoginPrivacyAgreement)
        assertEquals("https://portal.example/yinsizhengce.html", a.next()!!.getStringExtra("yifa_web_url"))
        // The dial is read from the application's shadow, not the activity's, because that is
        // where the started intent is recorded.
        a.tap(R.id.tvtel)
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The schemeSpecificPart of the dial URI is the number without its scheme.
        assertEquals("0123-45678900", dial.data!!.schemeSpecificPart)
    }
}
