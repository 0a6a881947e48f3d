/*
 * Walks through registration. It starts at the login screen's register link and its confirm
 * dialog. Next comes the pre-check screen, which sends and checks a code for an unregistered
 * phone, and then the form that takes name, ID number and agreement. Results are passed back by
 * hand, so the login screen ends up showing the new phone masked. The second test opens the form
 * directly and checks its local refusals and the answer for a phone already registered.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import android.content.Intent
import android.widget.CheckBox
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class RegisterTest : AppTest() {
    @Test
    fun newPhoneIsCheckedRegisteredAndGoesBackToLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvLoginGoRegister)
        answerDialogYes()
        val before = Robolectric.buildActivity(RegisterBeforeActivity::class.java, login.next()).setup().get()
        before.type(R.id.etRegisterBeforeNumber, "13800000001")
        before.tap(R.id.tvRegisterBeforeVerificationCode)
        idleUntil { dialogText() == "该手机号已注册" }
        // The server issues no code for a registered phone.
        assertNull(server.lastCode("13800000001"))
        before.type(R.id.etRegisterBeforeNumber, "13912345678")
        before.tap(R.id.tvRegisterBeforeVerificationCode)
        idleUntil { before.text(R.id.tvRegisterBeforeVerificationCode) == "60S" }
        // A wrong code goes in first so the server's refusal is seen; the issued code follows.
        before.type(R.id.etRegisterBeforeVerificationCode, "000000")
        before.tap(R.id.btnRegisterBeforeGo)
        idleUntil { dialogText() == "验证码错误或已过期" }
        before.type(R.id.etRegisterBeforeVerificationCode, server.lastCode("13912345678")!!)
        before.tap(R.id.btnRegisterBeforeGo)
        idleUntil { shadowOf(before).peekNextStartedActivity() != null }

        val reg = Robolectric.buildActivity(RegisterActivity::class.java, before.next()).setup().get()
        // The name field drops input that mixes in Latin letters and is left empty.
        reg.type(R.id.etRegisterUsername, "王Wang")
        assertEquals("", reg.text(R.id.etRegisterUsername))
        reg.type(R.id.etRegisterUsername, "王小明")
        reg.type(R.id.etRegisterIDNumber, "11010119900307001X")
        reg.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        reg.tap(R.id.btnRegisterGo)
        idleUntil { dialogText() == reg.getString(R.string.register_success_msg) }
        // Confirming the success dialog finishes the form with a result. Passed back through the
        // pre-check screen, that result fills the login screen.
        answerDialogYes()
        returnResult(before, reg)
        returnResult(login, before)
        assertEquals("139****5678", login.text(R.id.tvLoginPhoneNumberRetrieve))
    }

    @Test
    fun registerChecksAndRegisteredPhoneOffersLogin() {
        val reg = Robolectric.buildActivity(RegisterActivity::class.java,
            Intent().putExtra("phone_number", "13800000001")).setup().get()
        reg.type(R.id.etRegisterUsername, "王小明")
        reg.type(R.id.etRegisterIDNumber, "000000000000000000")
        reg.tap(R.id.btnRegisterGo)
        // The agreement is checked before the ID number, so this first tap only toasts, and it
        // does so at once.
        assertEquals(" 请先阅读并同意协议", toastText())
        reg.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        reg.tap(R.id.btnRegisterGo)
        idleUntil { toastText() == reg.getString(R.string.identification_number_full_local_check_fail) }
        reg.type(R.id.etRegisterIDNumber, "11010119900307001X")
        reg.tap(R.id.btnRegisterGo)
        // The form's phone is already registered, so the server refuses. The dialog offers login,
        // and yes starts login and finishes the form.
        idleUntil { dialogText() == "该手机号已注册，是否去登录？" }
        answerDialogYes()
        assertEquals(LoginActivity::class.java.name, reg.next().target())
        assertTrue(reg.isFinishing)
    }
}
