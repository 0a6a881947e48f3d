/*
 * Covers the forgotten-password flow. From password-mode login the user reaches the forget screen,
 * where a code the test server sends and checks opens the set-password screen. Robolectric
 * delivers no activity results, so each result is handed back by hand up the chain. At the end the
 * login screen shows the masked phone and accepts the new password. The second test checks the
 * server's refusals and the set screen's own checks.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import android.content.Intent
import android.widget.CheckBox
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForgetTest : AppTest() {
    @Test
    fun checkedCodeLetsThePasswordBeResetAndThePhoneGoesBackToLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The forget link is reached from password mode, so the toggle is tapped first.
        login.tap(R.id.loginChange)
        login.tap(R.id.tvLoginForgetPhoneNumber)
        val f = Robolectric.buildActivity(ForgetActivity::class.java, login.next()).setup().get()
        f.type(R.id.etForgetPhoneNumber, "13800000002")
        f.tap(R.id.tvForgetGetVerificationCode)
        idleUntil { f.text(R.id.tvForgetGetVerificationCode) == "60S" }
        f.type(R.id.etForgetVerificationCode, server.lastCode("13800000002")!!)
        f.tap(R.id.btnForgetGo)
        // Peeking waits for the started activity without taking it off the queue; next() takes it
        // below.
        idleUntil { shadowOf(f).peekNextStartedActivity() != null }
        val set = Robolectric.buildActivity(ForgetAndSetActivity::class.java, f.next()).setup().get()
        assertEquals("忘记密码", set.text(R.id.tv_tip2))
        set.type(R.id.etSetPsdfirst, "brandnew1")
        set.type(R.id.etsetpsdsecond, "brandnew1")
        set.tap(R.id.btnsetpsdGo)
        idleUntil { set.isFinishing }
        // Passing the set screen's result to the forget screen makes that screen finish as well.
        returnResult(f, set)
        assertTrue(f.isFinishing)
        returnResult(login, f)
        // The masked form keeps the first three and last four digits.
        assertEquals("138****0002", login.text(R.id.tvLoginPhoneNumberRetrieve))

        // Only the password and the agreement are filled in; the phone came back with the result.
        login.type(R.id.etLoginVerificationPwd, "brandnew1")
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.tap(R.id.btnLoginGo)
        idleUntil { login.isFinishing }
        assertEquals(IndexActivity::class.java.name, login.next().target())
    }

    @Test
    fun refusals() {
        val f = Robolectric.buildActivity(ForgetActivity::class.java).setup().get()
        f.type(R.id.etForgetPhoneNumber, "13900000009")
        f.tap(R.id.tvForgetGetVerificationCode)
        idleUntil { dialogText() == "该手机号未注册" }
        f.type(R.id.etForgetPhoneNumber, "13800000002")
        f.type(R.id.etForgetVerificationCode, "000000")
        f.tap(R.id.btnForgetGo)
        idleUntil { dialogText() == "验证码错误或已过期" }

        // The set screen is opened directly with only a phone extra, skipping the forget screen's
        // check. So, once the two entries match, the server still asks for the phone to be
        // verified.
        val set = Robolectric.buildActivity(ForgetAndSetActivity::class.java,
            Intent().putExtra("phone_number", "13800000002")).setup().get()
        set.type(R.id.etSetPsdfirst, "abcdefgh")
        set.type(R.id.etsetpsdsecond, "abcdefgx")
        set.tap(R.id.btnsetpsdGo)
        idleUntil { toastText() == set.getString(R.string.login_psd_input_different) }
        set.type(R.id.etsetpsdsecond, "abcdefgh")
        set.tap(R.id.btnsetpsdGo)
        idleUntil { dialogText() == "请先验证手机号" }
        assertFalse(set.isFinishing)
    }
}
