/*
 * Checks the clear icon of the login phone field. The right compound drawable appears once there
 * is text. An ACTION_UP near the right edge clears the text and hides the icon again, while one at
 * the left edge does nothing.
 */
package com.ralnenor.lib.base.widget

import android.os.SystemClock
import android.view.MotionEvent
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class ClearEditTextTest : AppTest() {
    @Test
    fun clearIconShowsWithTextAndTapClears() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val field = login.findViewById<ClearEditText>(R.id.etLoginPhoneNumber)
        // Sends only an ACTION_UP at x and y 5, which is enough for the field to act.
        val release = { x: Float ->
            field.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5f, 0))
        }
        // Index 2 of compoundDrawables is the right-hand drawable.
        assertNull(field.compoundDrawables[2])
        field.setText("138")
        assertNotNull(field.compoundDrawables[2])
        release(1f)
        assertEquals("138", field.text.toString())
        release(field.width - 1f)
        assertEquals("", field.text.toString())
        assertNull(field.compoundDrawables[2])
    }
}
