/*
 * The main screen, with four tab fragments in a ViewPager2 that changes page only through a
 * MagicIndicator title bar. binds sets up the pager and titles and then subscribes to app events.
 * An unauthorized response logs out, sticky push data opens a chat or web page, and sticky JPush
 * data from EventBus opens its url. Last, it registers push and refreshes the user token; the
 * EventBus registration made here is undone in onDestroy.
 */
package com.ralnenor.outsource.yifa.ui.index

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.ralnenor.lib.base.ext.LibEvent
import com.ralnenor.lib.base.ext.observeEvent
import com.ralnenor.lib.base.ext.observeStickyEvent
import com.ralnenor.lib.base.ext.postEvent
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.YifaApp
import com.ralnenor.outsource.yifa.jpush.JPushUtils
import com.ralnenor.outsource.yifa.push.PushExtrasDataBean
import com.ralnenor.outsource.yifa.ui.contacts.ContactsFragment
import com.ralnenor.outsource.yifa.ui.home.HomeFragment
import com.ralnenor.outsource.yifa.ui.message.system.MessageSystemFragment
import com.ralnenor.outsource.yifa.ui.mine.MineFragment
import com.ralnenor.outsource.yifa.utils.BizEvent
import com.ralnenor.outsource.yifa.utils.bindIndicator
import com.ralnenor.outsource.yifa.utils.defaultCommonNavigator
import com.ralnenor.outsource.yifa.utils.logout
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.registerJPush
import com.ralnenor.outsource.yifa.utils.setJPushAlias
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面：首页、通讯录、消息、我的 四个标签页
 */
class IndexActivity : BaseActivity() {

    /**
     * The order of these titles fixes the page indices. Both createFragment and the click handler
     * treat index 2 as the message tab.
     */
    private val tabTitles = intArrayOf(R.string.nav_home, R.string.nav_contacts, R.string.nav_message, R.string.nav_mine)

    override val layoutResId = R.layout.activity_index

    override fun binds() {
        val viewPager = findViewById<ViewPager2>(R.id.vpIndexContent)
        val indicator = findViewById<MagicIndicator>(R.id.miIndexNavigator)
        // With swiping off, pages change only through the title clicks below.
        viewPager.isUserInputEnabled = false
        // A limit equal to the page count keeps all four fragments alive off screen, so switching
        // tabs does not destroy them.
        viewPager.offscreenPageLimit = tabTitles.size
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = tabTitles.size

            // Any position past 2 gives MineFragment; with four titles that is only position 3.
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> HomeFragment.instance()
                1 -> ContactsFragment.instance()
                2 -> MessageSystemFragment.instance()
                else -> MineFragment.instance()
            }
        }
        indicator.navigator = defaultCommonNavigator {
            it.isAdjustMode = true
            it.adapter = object : CommonNavigatorAdapter() {
                override fun getCount() = tabTitles.size

                override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                    SimplePagerTitleView(context).apply {
                        setText(tabTitles[index])
                        normalColor = ResUtils.getColor(R.color.gray_6)
                        selectedColor = ResUtils.getColor(R.color.colorPrimary)
                        // From tab 0, a tap on the message title jumps to page 2 without a scroll
                        // animation. A second tap while page 2 is showing posts CleanUnreadMessage
                        // and stays put.
                        setOnClickListener {
                            // 再次点击已选中的消息页：清空未读消息
                            if (index == 2 && viewPager.currentItem == 2) postEvent(BizEvent.CleanUnreadMessage)
                            else viewPager.setCurrentItem(index, false)
                        }
                    }
            }
        }
        // Page changes are passed to the indicator, so the highlighted title follows the current
        // page.
        viewPager.bindIndicator(indicator)

        // The Context logout clears the IM session, badge, tokens and JPush registration, then
        // relaunches the app.
        observeEvent<LibEvent.UserUnauthorized> { logout() }
        // 通知点击：打开会话或网页
        observeStickyEvent<PushExtrasDataBean> { bean ->
            when {
                // The first matching case wins. A session id beats a url, and the Team session
                // type picks a team chat; any other type with a session id opens a one-to-one
                // chat. A bean with neither does nothing.
                !bean.sessionID.isNullOrEmpty() && bean.sessionType == SessionTypeEnum.Team ->
                    NimUIKit.startTeamSession(this, bean.sessionID)
                !bean.sessionID.isNullOrEmpty() -> NimUIKit.startP2PSession(this, bean.sessionID)
                !bean.pushUrl.isNullOrEmpty() -> openWeb(url = bean.pushUrl)
            }
        }
        // This registration feeds onJPushExtras. Because that subscriber is sticky, a bean posted
        // before this screen existed is delivered at once.
        EventBus.getDefault().register(this)

        registerJPush()
        setJPushAlias(GlobalData.userInfo.userId)
        YifaApp.INSTANCE.updateUserToken()
    }

    /** 极光推送通知点击后留下的数据 */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onJPushExtras(bean: JPushUtils.JPushExtrasDataBean) {
        // Removing the sticky event means the url opens once, instead of again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(bean)
        bean.jPushUrl?.takeIf { it.isNotEmpty() }?.let { openWeb(url = it) }
    }

    /**
     * This unregisters before super.onDestroy, pairing the register call in binds.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
