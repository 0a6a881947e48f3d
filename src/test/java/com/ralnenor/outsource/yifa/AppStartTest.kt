/*
 * Checks that the app starts through YifaApp, that the launcher shows its content and all three
 * role cards, and that choosing the staff role starts LoginActivity.
 */
package com.ralnenor.outsource.yifa

import android.view.View
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {
    @Test
    fun launcherComesUpThroughYifaAppAndItsRoleCardsOpenLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is YifaApp)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The content is not visible right after setup, so the looper runs until it is.
        idleUntil { activity.findViewById<View>(R.id.clLauncherContentLayout).visibility == View.VISIBLE }
        for (id in listOf(R.id.cvLauncherSelectRoleBoss, R.id.cvLauncherSelectRoleStaff, R.id.cvLauncherSelectRoleManager))
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        activity.findViewById<View>(R.id.cvLauncherSelectRoleStaff).performClick()
        // Robolectric does not start the activity, so the started intent is read from the shadow.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
