/*
 * Tests the hidden debug entry on the launcher: seven fast taps on the role icon show nothing yet,
 * an eighth brings a snackbar whose action starts DebugActivity. Choosing produce there sets
 * CommonConstant.CURRENT_ENV, stores it under current_env and restarts at LoginActivity in a
 * cleared task while the debug screen finishes.
 */
package com.ralnenor.outsource.yifa.ui.debug

import android.content.Intent
import android.os.Looper
import android.view.View
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.utils.FastClickUtils
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.login.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DebugTest : AppTest() {
    @Test
    fun sevenFastTapsOpenDebugWhichStoresTheChosenEnvironment() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Zero makes the first tap count from scratch rather than as a repeat of an earlier one.
        FastClickUtils.lastClickTime = 0
        repeat(7) { launcher.tap(R.id.ivLauncherSelectRoleIcon) }
        shadowOf(Looper.getMainLooper()).idle()
        // After seven taps no snackbar action exists yet; only the eighth shows it.
        assertNull(launcher.findViewById<View>(R.id.snackbar_action))
        launcher.tap(R.id.ivLauncherSelectRoleIcon)
        shadowOf(Looper.getMainLooper()).idle()
        launcher.tap(R.id.snackbar_action)
        val intent = launcher.next()!!
        assertEquals(DebugActivity::class.java.name, intent.target())

        val debug = Robolectric.buildActivity(DebugActivity::class.java, intent).setup().get()
        assertTrue(debug.text(R.id.tvDebugCurrentUrl).contains("本机环境"))
        debug.tap(R.id.tvDebugUrlChangeProduce)
        val login = debug.next()!!
        assertEquals(LoginActivity::class.java.name, login.target())
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
        assertTrue(debug.isFinishing)
        val produce = CommonConstant.Environment.produce().URL_BASE
        assertEquals(produce, CommonConstant.CURRENT_ENV.URL_BASE)
        // The stored value must contain the produce base URL so a later start can restore the same
        // environment.
        assertTrue(MMKVUtils.INSTANCE.decodeString("current_env")!!.contains(produce))
    }
}
