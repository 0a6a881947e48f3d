package com.ralnenor.outsource.yifa

import android.view.View
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherShowsRoleCards() {
        assertTrue(RuntimeEnvironment.getApplication() is YifaApp)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cvLauncherSelectRoleBoss).visibility)
    }
}
