/*
 * Checks the message page's category list for a signed-in user: the four categories with their
 * unread counts and last times. It then exercises the swipe actions that mark a category read or
 * clear it, each lowering the user's unread total and the stored count. It also opens a category's
 * web page and pulls to refresh so the list reloads from the server.
 */
package com.ralnenor.outsource.yifa.ui.message

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.idleNetwork
import com.ralnenor.outsource.yifa.ui.index.openIndex
import com.ralnenor.outsource.yifa.ui.index.page
import com.ralnenor.outsource.yifa.ui.index.tab
import com.ralnenor.outsource.yifa.ui.index.webUrl
import com.ralnenor.outsource.yifa.ui.login.answerDialogYes
import com.ralnenor.outsource.yifa.ui.message.system.MessageSystemFragment
import com.ralnenor.outsource.yifa.ui.message.system.adapter.MessageSystemListAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class MessageSystemFragmentTest : AppTest() {
    @Test
    fun categoriesAreReadClearedOpenedAndRefreshed() {
        val a = openIndex("13800000002")
        a.tab("消息")
        val page = a.page<MessageSystemFragment>()
        val rv = page.findViewById<RecyclerView>(R.id.rvMessageSystemClassify)
        val list = rv.adapter as MessageSystemListAdapter
        idleUntil { list.data.isNotEmpty() }
        // Rows are found through their view holders, so they must already be laid out; positions
        // follow the adapter's order.
        val row = { i: Int, id: Int -> rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id) }
        val time = { i: Int -> (row(i, R.id.tvMessageSystemItemTime) as TextView).text.toString() }
        assertEquals(listOf("系统通知", "缴费提醒", "审核消息", "订单消息"), list.data.map { it.name })
        assertEquals(listOf(3, 1, 0, 0), list.data.map { it.unreadMsgCount })
        assertTrue(time(0).startsWith("2024-06-1"))
        assertEquals("", time(3))
        // The stored count is the sum of the unread counts: 3 + 1 + 0 + 0 = 4.
        assertEquals(4, MMKVUtils.INSTANCE.decodeInt("countNum", 0))

        // Marking the first category read drops the user's total from 4 to 1, which leaves only
        // the second category's message.
        row(0, R.id.tvMessageSystemItemSwipeRead).performClick()
        assertEquals(1, GlobalData.userInfo.unreadMsgCount)
        // Clearing asks for confirmation, and once it is confirmed both the user's total and the
        // stored count reach 0.
        row(1, R.id.tvMessageSystemItemSwipeClear).performClick()
        answerDialogYes()
        assertEquals(0, GlobalData.userInfo.unreadMsgCount)
        assertEquals(0, MMKVUtils.INSTANCE.decodeInt("countNum", -1))
        row(2, R.id.clMessageSystemItemContent).performClick()
        // The third row opens the audit category's web page, whose query carries the user type.
        assertTrue(a.webUrl()!!.contains("userType=2&msgType=audit&"))
        idleNetwork()

        val shown = list.data[1]
        // autoRefresh starts the pull, and running the looper two seconds ahead lets the load go
        // out. The wait ends once row 1 is a new object, which marks a reloaded list rather than
        // the old one.
        page.findViewById<SmartRefreshLayout>(R.id.smartRefreshMessageSystemContent).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { list.data.isNotEmpty() && list.data[1] !== shown }
        assertEquals(listOf(0, 0, 0, 0), list.data.map { it.unreadMsgCount })
        // The cleared category loses its last time, while the one only marked read keeps its own.
        assertEquals(listOf(true, false, true, false), list.data.map { it.lastMsgTime != null })
    }
}
