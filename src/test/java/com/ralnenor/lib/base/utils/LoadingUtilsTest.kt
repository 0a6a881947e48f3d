/*
 * Checks that loading(true) adds one window however often it is called, and that loading(false)
 * removes it.
 */
package com.ralnenor.lib.base.utils

import android.os.Looper
import android.view.WindowManagerGlobal
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.ui.debug.DebugActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoadingUtilsTest : AppTest() {
    @Test
    fun loadingShowsOnceAndDismisses() {
        val debug = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // Idles first so a shown or dismissed dialog has taken effect, then counts the window
        // roots.
        val windows = { shadowOf(Looper.getMainLooper()).idle(); WindowManagerGlobal.getInstance().viewRootNames.size }
        val before = windows()
        debug.loading(true)
        debug.loading(true)
        assertEquals(before + 1, windows())
        debug.loading(false)
        assertEquals(before, windows())
    }
}
