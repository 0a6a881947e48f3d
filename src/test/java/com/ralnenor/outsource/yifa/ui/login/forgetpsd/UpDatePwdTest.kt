/*
 * Opens account safety for two users. For the first, whose password is already set, the tap opens
 * the update screen, which refuses a wrong old password and then accepts the right one. For the
 * second, who has no password, the same tap starts the set screen as a first password and closes
 * account safety.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.*
import com.ralnenor.outsource.yifa.ui.mine.MineAccountSafeActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

class UpDatePwdTest : AppTest() {
    @Test
    fun accountSafetyUpdatesASetPasswordOrOpensTheSetScreen() {
        signIn("13800000001")
        val safe = Robolectric.buildActivity(MineAccountSafeActivity::class.java).setup().get()
        safe.tap(R.id.tvAccountSafePsd)
        val up = Robolectric.buildActivity(UpDatePwdActivity::class.java, safe.next()).setup().get()
        up.type(R.id.etFirstSetOld, "wrongold1")
        up.type(R.id.etFirstSetfirst, "newpass88")
        up.type(R.id.etFirstSetsecond, "newpass88")
        up.tap(R.id.btnFirstSetGo)
        idleUntil { dialogText() == "原密码错误" }
        // Only the old password is retyped; the new pair stays as typed in the first attempt.
        up.type(R.id.etFirstSetOld, "yifa1234")
        up.tap(R.id.btnFirstSetGo)
        idleUntil { up.isFinishing }
        assertEquals("密码修改成功", toastText())

        signIn("13800000003")
        val safe3 = Robolectric.buildActivity(MineAccountSafeActivity::class.java).setup().get()
        safe3.tap(R.id.tvAccountSafePsd)
        val set = safe3.next()!!
        assertEquals(ForgetAndSetActivity::class.java.name, set.target())
        assertTrue(set.getBooleanExtra("is_first", false) && safe3.isFinishing)
    }
}
