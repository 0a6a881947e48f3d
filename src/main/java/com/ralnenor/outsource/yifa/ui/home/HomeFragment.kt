package com.ralnenor.outsource.yifa.ui.home

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.RegexUtils
import com.hjq.bar.TitleBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.animateUpsideDown
import com.ralnenor.lib.base.ext.destroyWebView
import com.ralnenor.lib.base.ext.inflateView
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.push.PushExtrasDataBean
import com.ralnenor.outsource.yifa.ui.home.adapter.BannerImageAdapter
import com.ralnenor.outsource.yifa.ui.home.adapter.HomeMenuGridAdapter
import com.ralnenor.outsource.yifa.ui.home.bean.BannerBean
import com.ralnenor.outsource.yifa.ui.home.popup.createMallStallPopup
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.ui.scan.ScanQRCodeActivity
import com.ralnenor.outsource.yifa.utils.defaultCircleIndicator
import com.ralnenor.outsource.yifa.utils.emptyStaffStatus
import com.ralnenor.outsource.yifa.utils.emptyViewRecycle
import com.ralnenor.outsource.yifa.utils.emptyViewStaffStatus
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import com.ralnenor.outsource.yifa.utils.showYifaUpdatePopup
import com.ralnenor.outsource.yifa.widget.TextSwitcherView
import com.ralnenor.outsource.yifa.widget.YifaWebView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import razerdp.basepopup.BasePopupWindow
import timber.log.Timber

class HomeFragment : BaseFragment() {

    /**
     * Builds a child container lazily from the parent's bindings plus homeKodeinModule, so
     * mViewModel below is resolved from it on first access.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(homeKodeinModule)
    }

    private val mViewModel: HomeViewModel by instance()

    /**
     * Created on demand in showChooseMallStall and reused for later URLs until onDestroyView
     * destroys it and sets it back to null.
     */
    private var wvHomeLoginCheck: YifaWebView? = null

    /** 商场/摊位选择器 */
    private val mallStallPopup by lazy {
        // Both the before-show callback and the dismiss listener call animateUpsideDown on the
        // same arrow icon, so it flips once on open and once more on close. Because requireView()
        // runs inside the callbacks, the popup must only be shown while the view exists.
        createMallStallPopup().apply {
            // 弹窗展示之前，先执行箭头向上动画
            setOnBeforeShowCallback { _, _, _ ->
                requireView().findViewById<ImageView>(R.id.ivHomeStallChooseExpansionIcon).animateUpsideDown()
                true
            }
            // 弹窗移除之后，设置箭头动画状态复位
            setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                override fun onDismiss() {
                    requireView().findViewById<ImageView>(R.id.ivHomeStallChooseExpansionIcon).animateUpsideDown()
                }
            })
        }
    }

    /**
     * The header is inflated once and added to the grid adapter in binds(); the banner and
     * scrolling-message handlers update views inside it.
     */
    private val headerView by lazy { inflateView(R.layout.home_recycler_header_view_layout) }
    private val bannerAdapter by lazy { BannerImageAdapter() }
    private val homeMenuGridAdapter by lazy { HomeMenuGridAdapter() }

    override val layoutResId = R.layout.home_fragment

    override fun binds() {
        // 状态栏
        initImmersionBar {}
        // 二维码扫描
        requireView().findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener {
            requestCameraPermission({
                val activity = requireActivity()
                activity.startActivity(Intent(activity, ScanQRCodeActivity::class.java))
            }, {
                R.string.permission_request_denied_message.toast()
            })
        }

        // Managers see their department name as the title. Other roles start with the nav_home
        // title, which showChooseMallStall later replaces with the stall name when one is known.
        if (GlobalData.loginRole == UserInfoBean.LOGIN_ROLE_MANAGER) {
            // 商场超管
            requireView().findViewById<TitleBar>(R.id.titleViewId).setTitle(GlobalData.userInfo.deptName)
            requireView().findViewById<TextView>(R.id.tvHomeStallChooseTips).setText(R.string.mall_choose_tips)
        } else {
            // 其他情况
            requireView().findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.nav_home)
            requireView().findViewById<TextView>(R.id.tvHomeStallChooseTips).setText(R.string.stall_choose_tips)
        }

        // 商场/摊位选择器
        requireView().findViewById<LinearLayout>(R.id.llHomeStallChooseLayout).setOnClickListener {
            mallStallPopup.showPopupWindow(requireView().findViewById<ConstraintLayout>(R.id.clHomeStallLayout))
        }
        // 选择商场之后，执行切换
        mallStallPopup.selectListener = { mall, bean ->
            mViewModel.switchMallStall(mall, bean)
        }

        // A banner click opens the item's href in a web page; items with a null href do nothing.
        headerView.findViewById<Banner<BannerBean, BannerImageAdapter>>(R.id.bannerHomeHeaderView).apply {
            setAdapter(bannerAdapter)
            indicator = defaultCircleIndicator()
            setOnBannerListener { data, position ->
                if (data is BannerBean) data.href?.let { openWeb(url = it) }
            }
            addBannerLifecycleObserver(viewLifecycleOwner)
        }

        // 滚动消息，默认隐藏
        headerView.findViewById<LinearLayout>(R.id.llHomeHeaderInterruptMessage).visibility = View.GONE

        requireView().findViewById<RecyclerView>(R.id.rvHomeMenuGrid).apply {
            homeMenuGridAdapter.apply {
                // For the staff role, the header is hidden while the grid is empty, and the status
                // empty view is used. Other roles keep the header above the generic empty view.
                headerWithEmptyEnable = GlobalData.loginRole != UserInfoBean.LOGIN_ROLE_STAFF
                addHeaderView(headerView)
                setEmptyView(if (GlobalData.loginRole == UserInfoBean.LOGIN_ROLE_STAFF) emptyViewStaffStatus() else emptyViewRecycle())
                setOnItemClickListener { _, _, position ->
                    getItem(position).apply {
                        openWeb(menuName, path)
                    }
                }
            }
            adapter = homeMenuGridAdapter
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshHomeContent).apply {
            setEnableLoadMore(false)
            // Pull-to-refresh reloads through the same loadInfo call that onSupportVisible makes;
            // load-more is turned off because the grid is a single page.
            setOnRefreshListener { mViewModel.loadInfo() }
        }

        // 处理通知消息点击事件
        LiveEventBus.get(PushExtrasDataBean::class.java).observeSticky(this) {
            mallStallPopup.selectMallStall(it.pushMallId, it.pushBusinessNumber)
        }

        LiveEventBus.get(UserInfoBean::class.java).observe(this) {
            onUserInfoUpdate(it)
        }

        // 响应各种状态
        observe(mViewModel.stateLiveData, ::onNewState)
        observe(mViewModel.appVersionLiveData, ::updateAppVersion)
        observe(mViewModel.currentMallStallUILiveData, ::showChooseMallStall)
        observe(mViewModel.mallsLiveData, ::onRefreshMallUI)
        observe(mViewModel.bannersLiveData, ::onRefreshBannerUI)
        observe(mViewModel.interruptMessagesLiveData, ::onRefreshInterruptMessageUI)
        observe(mViewModel.menuAppsLiveData, ::onRefreshMenuAppUI)
    }

    /**
     * Applies the current selection. The title shows the stall name only for non-managers, and
     * falls back to nav_home when that name is null or empty. The stall-number row is hidden when
     * stallNumber is null.
     */
    private fun showChooseMallStall(data: HomeViewModel.UIViewState.CurrentMallStallData) {
        // 标题栏摊位名称
        if (GlobalData.loginRole != UserInfoBean.LOGIN_ROLE_MANAGER) {
            requireView().findViewById<TitleBar>(R.id.titleViewId).setTitle(
                    if (data.stallName.isNullOrEmpty()) ResUtils.getString(R.string.nav_home) else data.stallName)
        }
        // 商场名称
        requireView().findViewById<TextView>(R.id.tvHomeStallChooseName).text = data.mallName
        // 当前摊位号
        data.stallNumber?.let {
            requireView().findViewById<TextView>(R.id.tvHomeStallCurrentNumber).text = it
            requireView().findViewById<LinearLayout>(R.id.llHomeStallCurrentLayout).visibility = View.VISIBLE
        } ?: run {
            requireView().findViewById<LinearLayout>(R.id.llHomeStallCurrentLayout).visibility = View.GONE
        }

        // Each non-null login-check URL is loaded into the same web view, and the page-finished
        // listener is set again for that URL.
        data.webLoginCheckUrl?.let { url ->
            if (wvHomeLoginCheck == null) {
                wvHomeLoginCheck = YifaWebView(requireContext())
            }

            wvHomeLoginCheck?.apply {
                loadUrl(url)
                // 页面加载完成后，从 Cookie 中取出 tokenN
                setOnPageFinishedListener { _, _ ->
                    try {
                        val cookieMgr = CookieManager.getInstance()
                        val cookieStr = cookieMgr.getCookie(url)
                        // Example: the cookie string "a=1; tokenN=abc; b=2" splits into "
                        // tokenN=abc", and substringAfter yields "abc". The last segment that
                        // contains tokenN wins.
                        val cookies = cookieStr.split(";").toTypedArray()
                        cookies.forEach {
                            if (it.contains("tokenN=")) {
                                GlobalData.currentCookieToken = it.substringAfter("tokenN=")
                            }
                        }

                        // The regex fallback runs only when the split loop left the token empty.
                        // It takes the text after tokenN= up to the last ";", or to the end of the
                        // string. Any exception in this block is caught and printed, so the
                        // earlier token value stays.
                        if (GlobalData.currentCookieToken.isEmpty())
                            GlobalData.currentCookieToken = RegexUtils.getMatches("(?<=tokenN=)(.*(?=;)|.*)", cookieStr)[0]

                        Timber.i("currentCookieToken isEmpty = ${GlobalData.currentCookieToken.isEmpty()}")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The picker is shown only when the mall list is non-empty. hideSc == true hides it in every
     * case. The popup still receives the list, or an empty list when it is null.
     */
    private fun onRefreshMallUI(data: HomeViewModel.UIViewState.MallData) {
        // 商场列表不为空时才显示选择器
        requireView().findViewById<ConstraintLayout>(R.id.clHomeStallLayout).visibility = if (data.malls.isNullOrEmpty()) View.GONE else View.VISIBLE

        // hideSc用作区分显示不显示摊位按钮
        if (GlobalData.userInfo.hideSc == true) {
            requireView().findViewById<ConstraintLayout>(R.id.clHomeStallLayout).visibility = View.GONE
        }

        mallStallPopup.setList(data.malls.orEmpty())
    }

    private fun onRefreshBannerUI(data: HomeViewModel.UIViewState.BannerData) {
        // A null or empty banner list leaves the banners already shown in place instead of
        // clearing them.
        data.banners?.takeIf { it.isNotEmpty() }?.apply {
            bannerAdapter.setDatas(data.banners)
            bannerAdapter.notifyDataSetChanged()
        }
    }

    private fun onRefreshInterruptMessageUI(data: HomeViewModel.UIViewState.InterruptMessageData) {
        // 滚动消息
        headerView.run {
            // With messages present, the strip is shown and starts switching. A click opens the
            // message at the switcher's current index, using the messages list captured for this
            // update. A null or empty list hides the strip.
            data.interruptMessages?.takeIf { it.isNotEmpty() }?.also { messages ->
                findViewById<LinearLayout>(R.id.llHomeHeaderInterruptMessage).visibility = View.VISIBLE
                findViewById<TextSwitcherView>(R.id.tsvHomeHeaderInterruptMessage).apply {
                    setTextData(messages.map { it.msg })
                }
                findViewById<TextSwitcherView>(R.id.tsvHomeHeaderInterruptMessage).startSwitcher()
                findViewById<LinearLayout>(R.id.llHomeHeaderInterruptMessage).setOnClickListener {
                    findViewById<TextSwitcherView>(R.id.tsvHomeHeaderInterruptMessage).let {switcher->
                        switcher.currentIndex.also {index->
                            messages[index].apply {
                                openWeb(msg, msgUrl)
                            }
                        }
                    }
                }
            } ?: run {
                findViewById<LinearLayout>(R.id.llHomeHeaderInterruptMessage).visibility = View.GONE
            }
        }
    }

    private fun onRefreshMenuAppUI(data: HomeViewModel.UIViewState.MenuAppData) {
        // This replaces the whole grid list. An empty list makes the adapter show the empty view
        // set in binds().
        homeMenuGridAdapter.setList(data.menuApps)
        homeMenuGridAdapter.notifyDataSetChanged()
    }

    private fun updateAppVersion(versionCode: Int) {
        // The popup appears only when the server version is strictly newer: for example, 12
        // against an installed 11 shows it, and 11 against 11 does not.
        if (versionCode > AppUtils.getAppVersionCode()) {
            showYifaUpdatePopup()
        }
    }

    private fun onNewState(state: HomeViewModel.ViewState) {
        // 根据需要，处理不同状态
        loading(state.isLoading)
        state.toastMsg.toast()
        if (state.isRefreshing) {
            // This only plays the refresh header animation and does not call the refresh listener,
            // so loadInfo is not started again. When not refreshing, finishRefresh receives the
            // ViewModel's result flag.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshHomeContent).autoRefreshAnimationOnly()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshHomeContent).finishRefresh(state.finishRefresh)
        }
    }

    private fun onUserInfoUpdate(bean: UserInfoBean) {
        // A user who lacks permission and has a status bean gets the staff-status empty layout
        // filled from that status. The menu list is cleared so that empty layout becomes visible.
        if (bean.hasPermission != true && bean.statusBean != null) {
            homeMenuGridAdapter.emptyLayout?.emptyStaffStatus(bean.statusBean)
            homeMenuGridAdapter.data.clear()
            homeMenuGridAdapter.notifyDataSetChanged()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads every time the fragment becomes visible, not only the first time.
        mViewModel.loadInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is destroyed together with the fragment's view. Clearing the field makes
        // the next showChooseMallStall build a new one for the new view.
        wvHomeLoginCheck.destroyWebView()
        // 新视图的状态到来时重新创建
        wvHomeLoginCheck = null
    }

    companion object {

        fun instance() = HomeFragment()

    }

}
