/*
 * Exercises the JPush path against the server: the receiver is registered for the message intent,
 * each arrived notice raises the stored badge count, and opening a notice stores its mall and
 * business number and starts YifaWebActivity with its URL. The second test covers the exported
 * click activity, which stores the mall, relaunches LauncherActivity and leaves the page for
 * IndexActivity to open once a user is signed in. FastClickUtils.lastClickTime is cleared before
 * every tap that must pass and set to now before one that must be dropped.
 */
package com.ralnenor.outsource.yifa.jpush

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.ralnenor.lib.base.utils.FastClickUtils
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import com.ralnenor.outsource.yifa.utils.logout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class JPushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun openedNotificationStoresMallAndOpensItsPageOnTheMainScreen() {
        signIn("13800000002")
        // The manifest must route the JPush message intent, with the app's package as category, to
        // exactly this receiver class.
        val found = app.packageManager.queryBroadcastReceivers(
            Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.packageName), 0)
        assertEquals(listOf(YifaJPushMessageReceiver::class.java.name), found.map { it.activityInfo.name })
        val receiver = YifaJPushMessageReceiver()
        receiver.onNotifyMessageArrived(app, NotificationMessage())
        receiver.onNotifyMessageArrived(app, NotificationMessage())
        // Starting from a fresh store, two arrivals give a badge count of 2.
        assertEquals(2, MMKVUtils.INSTANCE.decodeInt("countNum", 0))
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        // The alias must be bound once the main screen is up; logout at the end must clear it
        // again.
        assertEquals("10002", JPushInterface.alias)
        // Zero puts the last click far in the past, so this open is not taken for a fast repeat.
        FastClickUtils.lastClickTime = 0
        receiver.onNotifyMessageOpened(app, NotificationMessage().apply {
            notificationExtras = """{"sc_xh":"SC001","jyh_xh":"JYH0102","jpushUrl":"${server.h5Base()}notice"}"""
        })
        // Draining the main looper lets posted work run before the stored ids and the started
        // activity are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("SC001", GlobalData.currentMallId)
        assertEquals("JYH0102", GlobalData.currentBusinessNumber)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(YifaWebActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("yifa_web_url")!!.startsWith("${server.h5Base()}notice"))
        // logout runs inside catchingExit so the test can go on to check the alias afterwards.
        catchingExit { index.get().logout() }
        assertNull(JPushInterface.alias)
        index.destroy()
    }

    @Test
    fun clickActivityRelaunchesAndTheMainScreenOpensThePageLater() {
        val extras = { mall: String -> """{"sc_xh":"$mall","jpushUrl":"${server.h5Base()}notice"}""" }
        val click = { mall: String? -> Robolectric.buildActivity(JPushOpenClickActivity::class.java, Intent().putExtra("JMessageExtra",
            mall?.let { JSONObject().put("msg_id", "1").put("rom_type", 2).put("n_extras", extras(it)).toString() })).setup().get() }
        assertTrue(app.packageManager.getActivityInfo(ComponentName(app, JPushOpenClickActivity::class.java), 0).exported)
        FastClickUtils.lastClickTime = 0
        assertTrue(click("SC002").isFinishing)
        // The click activity finishes at once and hands off to LauncherActivity after storing the
        // mall.
        assertEquals(LauncherActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("SC002", GlobalData.currentMallId)
        // a payload-less open and a repeated tap within 600 ms do nothing
        assertTrue(click(null).isFinishing)
        FastClickUtils.lastClickTime = System.currentTimeMillis()
        // With lastClickTime at now this open counts as a repeat, so the mall stays SC002 and
        // nothing is started.
        YifaJPushMessageReceiver().onNotifyMessageOpened(app, NotificationMessage().apply { notificationExtras = extras("SC001") })
        assertEquals("SC002", GlobalData.currentMallId)
        assertNull(shadowOf(app).nextStartedActivity)
        signIn("13800000001")
        // Once a user is signed in, setting up IndexActivity opens the page of the stored notice
        // by itself.
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("yifa_web_url")!!.startsWith("${server.h5Base()}notice"))
        index.destroy()
    }
}
