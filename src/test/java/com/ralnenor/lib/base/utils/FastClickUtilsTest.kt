/*
 * Checks isFastClick: false for a first click, true right after it, and false again after 700 ms.
 */
package com.ralnenor.lib.base.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FastClickUtilsTest {
    @Test
    fun clickWithin600msIsFast() {
        FastClickUtils.lastClickTime = 0
        assertFalse(isFastClick())
        assertTrue(isFastClick())
        Thread.sleep(700)
        assertFalse(isFastClick())
    }
}
