/*
 * Drives HomeFragment inside IndexActivity for three accounts: one with a remembered mall and
 * stall, one choosing among malls, and one staff account awaiting approval. The private extensions
 * reach into the fragment for its title bar, menu grid adapter and texts; popup() taps the stall
 * chooser and returns the list inside the latest PopupWindow. The checks cover menus with their
 * counts, the URLs opened from menus, banner and notice, stall and mall switching, the login-check
 * cookie, and the toast shown when the server stops.
 */
package com.ralnenor.outsource.yifa.ui.home

import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.YifaApp
import com.ralnenor.outsource.yifa.ui.home.adapter.HomeMenuGridAdapter
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.index.idleNetwork
import com.ralnenor.outsource.yifa.ui.index.openIndex
import com.ralnenor.outsource.yifa.ui.index.page
import com.ralnenor.outsource.yifa.ui.index.tapRow
import com.ralnenor.outsource.yifa.ui.index.webUrl
import com.ralnenor.outsource.yifa.ui.index.withText
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.widget.YifaWebView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeFragmentTest : AppTest() {
    private fun IndexActivity.home() = page<HomeFragment>()
    private fun IndexActivity.text(id: Int) = home().findViewById<TextView>(id).text.toString()
    private val IndexActivity.barTitle get() = home().findViewById<TitleBar>(R.id.titleViewId).title.toString()
    private val IndexActivity.menus get() = home().findViewById<RecyclerView>(R.id.rvHomeMenuGrid).adapter as HomeMenuGridAdapter
    private fun IndexActivity.popup(): RecyclerView {
        home().findViewById<View>(R.id.llHomeStallChooseLayout).performClick()
        idleUntil { true }
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.rvMallStallContent)
    }

    @Test
    fun bossGetsTheRememberedStallItsPagesAndSwitchesStalls() {
        // The stored mall and business number must make the page open on stall A-102 rather than
        // another one.
        GlobalData.currentMallId = "SC001"
        GlobalData.currentBusinessNumber = "JYH0102"
        val a = openIndex("13800000002")
        idleUntil { a.menus.data.isNotEmpty() }
        idleNetwork()
        assertEquals("秀英童装", a.barTitle)
        assertEquals("A-102", a.text(R.id.tvHomeStallCurrentNumber))
        assertEquals("恒丰服装批发市场", a.text(R.id.tvHomeStallChooseName))
        // Each pair is a menu name with its message count from the server.
        assertEquals(listOf("收银开单" to 0, "库存管理" to 2, "员工管理" to 0, "缴费中心" to 1), a.menus.data.map { it.menuName to it.msgCount })
        val token = GlobalData.currentAuthToken
        a.home().findViewById<RecyclerView>(R.id.rvHomeMenuGrid).tapRow("库存管理")
        // The current stall's business number is appended as jyhXh after the token.
        assertEquals(server.h5Base() + "stock?access_token=$token&jyhXh=JYH0102", a.webUrl())
        // The banner's ViewPager2 holds a RecyclerView whose first child is the first banner item.
        val banner = a.home().findViewById<Banner<*, *>>(R.id.bannerHomeHeaderView)
        (banner.viewPager2.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        assertEquals(server.h5Base() + "activity?id=11", a.webUrl())
        a.home().findViewById<View>(R.id.llHomeHeaderInterruptMessage).performClick()
        assertEquals(server.h5Base() + "notice?id=N1001", a.webUrl())

        val popup = a.popup()
        // Tapping the mall row and then a stall row switches stalls; the new stall brings five
        // menus.
        popup.tapRow("恒丰服装批发市场")
        popup.tapRow("秀英服饰")
        idleUntil { a.menus.data.size == 5 }
        assertEquals("秀英服饰", a.barTitle)
        assertEquals("A-101", a.text(R.id.tvHomeStallCurrentNumber))

        // Clearing the user token makes the refresh below fetch a new one, and afterwards the
        // business number must be JYH0101.
        GlobalData.currentUserToken = ""
        a.home().findViewById<SmartRefreshLayout>(R.id.smartRefreshHomeContent).autoRefresh()
        // Two seconds of looper time let the refresh's delayed work run before waiting on the new
        // token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { GlobalData.currentUserToken.isNotEmpty() }
        assertEquals("JYH0101", GlobalData.currentBusinessNumber)
    }

    @Test
    fun managerPicksMallsSeesTheUpdateAndKeepsTheLoginCheckCookie() {
        val a = openIndex("13800000001")
        idleUntil { a.menus.data.isNotEmpty() }
        assertEquals("市场管理部", a.barTitle)
        assertEquals("选择商场", a.text(R.id.tvHomeStallChooseTips))
        // Without a stored choice this account lands on SC001, with the current-stall row hidden.
        assertEquals("SC001", GlobalData.currentMallId)
        assertEquals(View.GONE, a.home().findViewById<View>(R.id.llHomeStallCurrentLayout).visibility)
        // At this point the latest popup is the update notice, whose message is checked.
        val update = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertTrue(update.findViewById<TextView>(R.id.tvYifaUpdatePopupMsg).text.startsWith("1. 新增电子签约功能"))

        // wvHomeLoginCheck is private, so it is read by reflection from the attached HomeFragment.
        val web = HomeFragment::class.java.getDeclaredField("wvHomeLoginCheck")
            .apply { isAccessible = true }.get(a.supportFragmentManager.fragments.first { it is HomeFragment }) as YifaWebView
        val url = shadowOf(web).lastLoadedUrl
        assertEquals(server.h5Base() + "loginCheck?sc_xh=SC001", url)
        // A tokenN cookie set on the check URL must be copied into GlobalData.currentCookieToken
        // when the page finishes.
        CookieManager.getInstance().setCookie(url, "tokenN=n-123")
        shadowOf(web).webViewClient.onPageFinished(web, url)
        assertEquals("n-123", GlobalData.currentCookieToken)

        a.popup().tapRow("锦绣小商品城")
        idleUntil { a.menus.data.map { it.menuName } == listOf("商户管理") }
        assertEquals("SC002", GlobalData.currentMallId)
        assertEquals("锦绣小商品城", a.text(R.id.tvHomeStallChooseName))
        assertEquals("市场管理部", a.barTitle)

        // the mall list can't be had on a refresh: its error shows
        idleNetwork()
        // The network is idled first so only the refresh after the stop fails.
        server.stop()
        a.home().findViewById<SmartRefreshLayout>(R.id.smartRefreshHomeContent).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        idleUntil { toastText() == "网络连接异常" }
    }

    @Test
    fun staffWithoutPermissionSeesTheirStatusInsteadOfMenus() {
        val a = openIndex("13800000004")
        // The fragment is the ViewModel owner here, so this is the same HomeViewModel the page
        // uses.
        val vm = ViewModelProvider(a.supportFragmentManager.fragments.first { it is HomeFragment }).get(HomeViewModel::class.java)
        idleUntil { vm.menuAppsLiveData.value?.menuApps != null }
        // the user info as the app fetches it again (on renewing the token), after the menus came
        YifaApp.INSTANCE.updateUserInfo()
        // After the refetch the menus must be empty and the grid's empty view must show the status
        // text instead.
        idleUntil { a.menus.data.isEmpty() && a.menus.emptyLayout?.withText("您的员工身份正在审核中，请耐心等待") != null }
    }
}
