/*
 * The retrieve screen looks up an account's phone from an ID number and hands it back to login.
 * There it shows masked and also fills the phone field in full. The second test checks when the
 * button is enabled, plus the local and server refusals.
 */
package com.ralnenor.outsource.yifa.ui.login.retrieve

import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class RetrieveTest : AppTest() {
    @Test
    fun idNumberFindsThePhoneWhichGoesBackToLoginMasked() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.tvLoginForgetPhoneNumber)
        val r = Robolectric.buildActivity(RetrieveActivity::class.java, login.next()).setup().get()
        r.type(R.id.etRetrieveIDNumber, "440306198503152421")
        r.tap(R.id.btnRetrieveConfirm)
        idleUntil { r.text(R.id.tvRetrievePhoneNumber) == "138****0002" }
        // After a match, the confirm button becomes a go-to-login button, and tapping it finishes
        // the screen with the phone as its result.
        assertEquals(r.getString(R.string.go_login), r.text(R.id.btnRetrieveConfirm))
        r.tap(R.id.btnRetrieveConfirm)
        assertTrue(r.isFinishing)
        returnResult(login, r)
        assertEquals("138****0002", login.text(R.id.tvLoginPhoneNumberRetrieve))
        assertEquals("13800000002", login.text(R.id.etLoginPhoneNumber))
    }

    @Test
    fun idNumberChecks() {
        val r = Robolectric.buildActivity(RetrieveActivity::class.java).setup().get()
        r.type(R.id.etRetrieveIDNumber, "44030619850315242")
        // Seventeen characters keep the confirm button disabled.
        assertFalse(r.findViewById<android.view.View>(R.id.btnRetrieveConfirm).isEnabled)
        r.type(R.id.etRetrieveIDNumber, "000000000000000000")
        r.tap(R.id.btnRetrieveConfirm)
        idleUntil { toastText() == r.getString(R.string.identification_number_local_check_fail) }
        // This number passes the local check but matches no account, so the server's refusal is
        // toasted.
        r.type(R.id.etRetrieveIDNumber, "110101199001011234")
        r.tap(R.id.btnRetrieveConfirm)
        idleUntil { toastText() == "未找到该身份证号对应的账号" }
    }
}
