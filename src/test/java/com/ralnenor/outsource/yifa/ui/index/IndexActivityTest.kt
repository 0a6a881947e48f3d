/*
 * Tests IndexActivity's bottom tabs and its answer to an unauthorized response. The first test
 * switches tabs by label, checks the ViewPager2 page for each, and expects a second tap on the
 * messages tab to mark every category read and zero the stored badge. The second swaps the auth
 * token for one the server rejects and expects both tokens cleared and LauncherActivity started.
 */
package com.ralnenor.outsource.yifa.ui.index

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.contacts.ContactsFragment
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.ui.message.system.MessageSystemFragment
import com.ralnenor.outsource.yifa.ui.message.system.adapter.MessageSystemListAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class IndexActivityTest : AppTest() {
    @Test
    fun tabsSwitchPagesAndSecondTapOnMessagesMarksAllRead() {
        val a = openIndex("13800000002")
        val pager = a.findViewById<ViewPager2>(R.id.vpIndexContent)
        a.tab("通讯录")
        // The contacts tab is page 1 and the mine tab page 3.
        assertEquals(1, pager.currentItem)
        idleUntil { a.page<ContactsFragment>().findViewById<RecyclerView>(R.id.rvContactsList).adapter!!.itemCount == 4 }
        a.tab("消息")
        val list = a.page<MessageSystemFragment>().findViewById<RecyclerView>(R.id.rvMessageSystemClassify).adapter as MessageSystemListAdapter
        idleUntil { list.data.isNotEmpty() }
        // Four unread before the second tap; afterwards every category and the countNum badge read
        // 0.
        assertEquals(4, GlobalData.userInfo.unreadMsgCount)
        a.tab("消息")
        idleUntil { toastText() == "已全部标为已读" }
        assertEquals(listOf(0, 0, 0, 0), list.data.map { it.unreadMsgCount })
        // A default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, MMKVUtils.INSTANCE.decodeInt("countNum", -1))
        a.tab("我的")
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun unauthorizedAnswerLogsOut() {
        val a = openIndex("13800000002")
        GlobalData.currentAuthToken = "revoked"
        // The tap that draws the rejection and the wait for the cleared tokens both run inside
        // catchingExit.
        catchingExit {
            a.tab("通讯录")
            idleUntil { GlobalData.currentUserToken.isEmpty() && GlobalData.currentAuthToken.isEmpty() }
        }
        assertEquals(LauncherActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className)
    }
}
