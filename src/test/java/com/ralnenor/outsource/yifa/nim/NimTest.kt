/*
 * Tests the NIM messaging wiring: IM sign-in with the user's account after the user info arrives,
 * received chat messages feeding the stored badge, sign-out and a zero badge on logout, and the
 * Mine cache screen clearing chat history by age. receive() delivers one P2P message into the
 * yf10003 session, stamped a given number of whole days in the past.
 */
package com.ralnenor.outsource.yifa.nim

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.StatusCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.mine.MineCacheClearActivity
import com.ralnenor.outsource.yifa.utils.logout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class NimTest : AppTest() {
    private val msgs get() = NIMClient.getService(MsgService::class.java)
    private val badge get() = MMKVUtils.INSTANCE.decodeInt("countNum", 0)

    /**
     * Days become milliseconds here: 40 days is 3,456,000,000 ms, beyond Int range, hence the Long
     * literal.
     */
    private fun receive(daysAgo: Int) = msgs.receiveMessage("yf10003", IMMessage("yf10002", SessionTypeEnum.P2P,
        "yf10003", MsgDirectionEnum.Out, "在吗", null, System.currentTimeMillis() - daysAgo * 86_400_000L))

    @Test
    fun imSignsInWithTheUsersAccountCountsUnreadOnMineAndSignsOut() {
        signIn("13800000002")
        // the IM sign-in follows the user info on the app's background coroutine
        idleUntil { NIMClient.getStatus() == StatusCode.LOGINED }
        assertEquals("yf10002", NIMClient.getAccount())
        receive(0)
        receive(0)
        assertEquals(2, badge)
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        // The badge is expected to reach the user info's unread count plus the two chat messages
        // already counted.
        idleUntil { badge == GlobalData.userInfo.unreadMsgCount + 2 }
        catchingExit { index.get().logout() }
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus())
        // Logging out must zero the badge as well as end the IM session.
        assertEquals(0, badge)
        index.destroy()
    }

    @Test
    fun clearChatHistoryKeepsWhatIsNewerThanThePeriod() {
        signIn("13800000002")
        receive(40)
        receive(1)
        val screen = Robolectric.buildActivity(MineCacheClearActivity::class.java).setup().get()
        // Each call taps the clear-chat entry, lays out the dialog's list by hand so its view
        // holders exist, taps the row at position period, confirms, and returns how many messages
        // the session still holds.
        val clear = { period: Int ->
            screen.findViewById<TextView>(R.id.tvMineCacheClearChat).performClick()
            idleUntil { true }
            val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            list.findViewHolderForAdapterPosition(period)!!.itemView.performClick()
            idleUntil { true }
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnYifaMessageDialogPositive).performClick()
            msgs.queryMessageList("yf10003", SessionTypeEnum.P2P).size
        }
        // Period 1 drops the 40-day-old message and keeps yesterday's; period 0 then drops the
        // rest.
        assertEquals(1, clear(1))
        assertEquals(0, clear(0))
    }
}
