/*
 * Tests taps on notices posted through the NIM push path: a chat notice reopens that chat in
 * MessageActivity, a custom notification switches the home stall and opens its web page, and
 * PushOpenClickActivity and the mix-push handler accept or reject tap payloads. tapLatestNotice
 * finds a posted notification, replays its content intent into PushOpenClickActivity and expects
 * it to finish at once, so later checks read the activities it started. Every tap that must pass
 * is preceded by clearing FastClickUtils.lastClickTime; setting it to now makes the next tap a
 * repeat.
 */
package com.ralnenor.outsource.yifa.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.netease.nim.uikit.business.session.activity.MessageActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.ralnenor.lib.base.utils.FastClickUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps a status-bar notice (the one showing [text], if given) the way the system would start its activity; returns its text. */
    private fun tapLatestNotice(text: String? = null): String {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With text null any notice matches, otherwise only one whose EXTRA_TEXT equals it; last()
        // picks the newest match and throws when none matches, so a missing notice fails here.
        val notice = shadowOf(nm).allNotifications.last { text == null || it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text }
        FastClickUtils.lastClickTime = 0
        // savedIntent is the Intent the PendingIntent was built from, so the activity gets what a
        // real tap would deliver.
        assertTrue(Robolectric.buildActivity(PushOpenClickActivity::class.java, shadowOf(notice.contentIntent).savedIntent).setup().get().isFinishing)
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    }

    @Test
    fun chatNoticeTapOpensThatChat() {
        signIn("13800000002")
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        NIMClient.getService(MsgService::class.java).receiveMessage("yf10003",
            IMMessage("yf10002", SessionTypeEnum.P2P, "yf10003", MsgDirectionEnum.Out, "在吗", null, System.currentTimeMillis()))
        tapLatestNotice()
        // The chat starts later, so the test peeks without consuming until MessageActivity is
        // next, then takes it.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == MessageActivity::class.java.name }
        val chat = shadowOf(app).nextStartedActivity
        assertEquals("yf10003", chat.getStringExtra(MessageActivity.EXTRA_ACCOUNT))
        assertEquals(SessionTypeEnum.P2P, chat.getSerializableExtra(MessageActivity.EXTRA_TYPE))
        index.destroy()
    }

    @Test
    fun customNoticeTapSwitchesHomeStallAndOpensItsPage() {
        signIn("13800000002")
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val stall = { index.get().findViewById<TextView>(R.id.tvHomeStallCurrentNumber).text.toString() }
        // Waits for the initial stall so that the later change to A-102 can only come from the
        // tap.
        idleUntil { stall() == "A-101" }
        NIMClient.getService(MsgService::class.java).receiveCustomNotification(CustomNotification().apply {
            content = """{"sc_xh":"SC001","jyh_xh":"JYH0102","pushUrl":"${server.h5Base()}notice"}"""
            apnsText = "新公告"
        })
        // A second notice is posted afterwards, so tapping the first by its text shows its payload
        // was not replaced by the newer one.
        NIMClient.getService(MsgService::class.java).receiveCustomNotification(CustomNotification().apply {
            content = """{"pushUrl":"${server.h5Base()}other"}"""
            apnsText = "其他通知"
        })
        // the older notice, still shown, keeps its own data
        assertEquals("新公告", tapLatestNotice("新公告"))
        // The tapped payload's SC001 and JYH0102 belong to the stall shown as A-102.
        idleUntil { stall() == "A-102" }
        assertEquals("JYH0102", GlobalData.currentBusinessNumber)
        val web = shadowOf(app).nextStartedActivity
        assertEquals(YifaWebActivity::class.java.name, web.component?.className)
        assertTrue(web.getStringExtra("yifa_web_url")!!.startsWith("${server.h5Base()}notice"))
        index.destroy()
    }

    @Test
    fun tapPayloadRules() {
        signIn("13800000002")
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        val handler = NIMPushClient.getMixPushMessageHandler()
        // a vendor-push tap carries the session in its uri
        FastClickUtils.lastClickTime = 0
        Robolectric.buildActivity(PushOpenClickActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("yifa://push?sessionID=3000001&sessionType=1"))).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val team = shadowOf(app).nextStartedActivity
        assertEquals("3000001", team.getStringExtra(MessageActivity.EXTRA_ACCOUNT))
        assertEquals(SessionTypeEnum.Team, team.getSerializableExtra(MessageActivity.EXTRA_TYPE))
        FastClickUtils.lastClickTime = 0
        // An empty payload and one with only an unknown key are not handled, so the handler
        // returns false.
        assertFalse(handler.onNotificationClicked(app, mutableMapOf()))
        assertFalse(handler.onNotificationClicked(app, mutableMapOf("other" to "x")))
        FastClickUtils.lastClickTime = 0
        // Malformed attach JSON is still reported as handled.
        assertTrue(handler.onNotificationClicked(app, mutableMapOf("attach" to "{bad")))
        // a second tap within 600 ms is dropped
        FastClickUtils.lastClickTime = System.currentTimeMillis()
        // Even a well-formed P2P payload returns false as a fast repeat, and no activity is
        // started.
        assertFalse(handler.onNotificationClicked(app, mutableMapOf("sessionID" to "yf10001", "sessionType" to "0")))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
        index.destroy()
    }
}
