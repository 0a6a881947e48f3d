package com.ralnenor.lib.base.ext

import android.app.Notification
import android.app.NotificationManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.push.PushOpenClickActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationExtTest : AppTest() {
    @Test
    fun imCustomNotificationIsPosted() {
        signIn("13800000001")
        NIMClient.getService(MsgService::class.java).receiveCustomNotification(CustomNotification().apply {
            content = """{"pushUrl":"${server.h5Base()}notice"}"""
            apnsText = "新公告"
        })
        val nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        val notice = shadowOf(nm).allNotifications.single()
        assertEquals("新公告", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(notice.contentIntent).savedIntent
        assertEquals(PushOpenClickActivity::class.java.name, open.component?.className)
        assertEquals("""{"pushUrl":"${server.h5Base()}notice"}""", open.getStringExtra(PushOpenClickActivity.ATTACH))
    }
}
