/*
 * Checks the toast helpers: a String, an Int string resource or a lambda's result shows as a
 * centered toast, and empty or null text shows nothing.
 */
package com.ralnenor.lib.base.ext

import android.os.Looper
import android.view.Gravity
import com.ralnenor.lib.base.R
import com.ralnenor.outsource.yifa.ui.login.toastText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ToastExtTest {
    /**
     * Idles the main looper first so any posted toast is shown, then reads the latest toast's
     * text.
     */
    private fun shown() = shadowOf(Looper.getMainLooper()).idle().let { toastText() }

    @Test
    fun toastFormsShowTextAndSkipEmpty() {
        "".toast()
        (null as String?).toast()
        toast { null }
        toast(null as Int?)
        assertNull(shown())
        "已保存".toast()
        assertEquals("已保存", shown())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
        R.string.recent_time_yesterday.toast()
        assertEquals("昨天", shown())
        toast { "刚刚" }
        assertEquals("刚刚", shown())
    }
}
