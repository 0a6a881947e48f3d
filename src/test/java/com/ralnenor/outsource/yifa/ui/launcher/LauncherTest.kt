/*
 * Starts the launcher with a token already stored and checks the two outcomes. A token the test
 * server issued leads straight to the main screen with the user's info loaded. A token the server
 * refuses is wiped and the role cards are shown.
 */
package com.ralnenor.outsource.yifa.ui.launcher

import android.view.View
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.toastText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LauncherTest : AppTest() {
    @Test
    fun storedTokenAutoLogsIn() {
        // The server issued this token for a known phone, so the launcher has a real token to
        // check.
        GlobalData.currentAuthToken = server.tokenFor("13800000002")
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // With a token stored, the card layout is still hidden right after setup.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.clLauncherContentLayout).visibility)
        idleUntil { activity.isFinishing }
        assertEquals(IndexActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals("李秀英", GlobalData.userInfo.userName)
    }

    @Test
    fun rejectedTokenIsClearedAndCardsShow() {
        // The server will not accept this token, so the launcher must toast its refusal and reset
        // the stored token to empty.
        GlobalData.currentAuthToken = "stale"
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleUntil { activity.findViewById<View>(R.id.clLauncherContentLayout).visibility == View.VISIBLE }
        assertEquals("Unauthorized", toastText())
        assertEquals("", GlobalData.currentAuthToken)
    }
}
