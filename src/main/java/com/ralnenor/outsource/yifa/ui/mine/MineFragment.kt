/*
 * Builds the profile screen, where each row opens a web page, an activity or a confirmation
 * dialog, and shows the header and role-specific rows from the current user info. binds() sets up
 * every click listener once. It then subscribes to UserInfoBean events on LiveEventBus and to the
 * view model's state LiveData. Each user info event runs onUserInfoUpdate, which redraws the
 * avatar, name, phone, detail card, row visibility and badge count. Avatar changes flow from the
 * picker into mViewModel.changeUserAvatar, and the resulting ViewState drives the loading
 * indicator and toasts. Both binds() and onUserInfoUpdate use view!!, so they need the fragment's
 * view to exist.
 */
package com.ralnenor.outsource.yifa.ui.mine

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.loadImageCircle
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.nim.getNimTotalUnreadCount
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.utils.WEB_URL_ENTRY_RECORD
import com.ralnenor.outsource.yifa.utils.WEB_URL_MESSAGE_SETTING
import com.ralnenor.outsource.yifa.utils.WEB_URL_STALL_LIST
import com.ralnenor.outsource.yifa.utils.applyBadgeCount
import com.ralnenor.outsource.yifa.utils.logout
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.pictureSelectorCircle
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MineFragment : BaseFragment() {

    companion object {

        /**
         * Factory that returns a new fragment with no arguments.
         */
        fun instance() = MineFragment()
    }

    /**
     * Resolved from the kodein container below, so mineKodeinModule or the parent graph must
     * provide a MineViewModel binding.
     */
    private val mViewModel: MineViewModel by instance()

    /**
     * Built lazily on first lookup: it inherits every binding of parentKodein and adds
     * mineKodeinModule on top.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mineKodeinModule)
    }

    /** 布局id **/
    override val layoutResId: Int = R.layout.mine_fragment

    /**
     * Throws a NullPointerException if called before the view exists, because of view!!.
     */
    override fun binds() {
        initImmersionBar {}
        view!!.apply {
            //更新用户头像按钮点击事件
            findViewById<ImageView>(R.id.ivMineInfoAvatar).setOnClickListener {
                // The confirmation dialog comes first, then the camera permission request, then
                // the circular picker; changeUserAvatar runs only when permission is granted and
                // the picker reports a path.
                this@MineFragment.showYifaMsgDialog(
                    ResUtils.getString(R.string.avatar_update),
                    ResUtils.getString(R.string.confirm),
                    {
                        // 增加权限申请
                        requestCameraPermission({
                            this@MineFragment.pictureSelectorCircle(onResult = { path ->
                                mViewModel.changeUserAvatar(path)
                            })
                        }, {
                            // A denied permission ends the flow with a toast, and the picker never
                            // opens.
                            toast(R.string.permission_request_denied_message)
                        })
                    },
                    ResUtils.getString(R.string.cancel)
                )
            }

            //我的门店
            findViewById<TextView>(R.id.tvMineMineStall).setOnClickListener {
                openWeb(
                    ResUtils.getString(R.string.mine_stall),
                    WEB_URL_STALL_LIST
                )
            }

            //电子支付设置
            findViewById<TextView>(R.id.tvMineMineEPaySetting).setOnClickListener {
                // When the user info has no ePaySetUrl, the tap does nothing.
                GlobalData.userInfo.ePaySetUrl?.let { url ->
                    openWeb(
                        ResUtils.getString(R.string.e_pay_setting),
                        url
                    )
                }
            }

            //就业充值记录
            findViewById<TextView>(R.id.tvMineMineEntryRecord).setOnClickListener {
                openWeb(
                    ResUtils.getString(R.string.entry_record),
                    WEB_URL_ENTRY_RECORD
                )
            }

            //账号与安全
            findViewById<TextView>(R.id.tvMineMineAccountAndSecurity).setOnClickListener {
                requireActivity().apply {
                    // The activity is used as the Intent context, so this throws if the fragment
                    // is detached.
                    startActivity(Intent(this, MineAccountSafeActivity::class.java))
                }
            }

            //消息通知设置
            findViewById<TextView>(R.id.tvMineMineMessageSetting).setOnClickListener {
                openWeb(
                    ResUtils.getString(R.string.message_setting),
                    WEB_URL_MESSAGE_SETTING
                )
            }

            //清除缓存
            findViewById<TextView>(R.id.tvMineMineCacheClear).setOnClickListener {
                requireActivity().apply {
                    startActivity(Intent(this, MineCacheClearActivity::class.java))
                }
            }

            //检查更新
            findViewById<TextView>(R.id.tvMineMineVersionInfo).apply {
                // Shows the version name read from the installed package at bind time.
                text = AppUtils.getAppVersionName()
            }
            findViewById<TextView>(R.id.tvMineMineVersionAbout).setOnClickListener {
                requireActivity().apply {
                    startActivity(Intent(this, MineVersionActivity::class.java))
                }
            }

            // 退出登录
            findViewById<TextView>(R.id.tvMineMineLogout).setOnClickListener {
                this@MineFragment.showYifaMsgDialog(
                    ResUtils.getString(R.string.exit_login_reconfirm_tips),
                    ResUtils.getString(R.string.confirm),
                    { logout() },
                    ResUtils.getString(R.string.cancel)
                )
            }

            //当前apk生成时间标记
            findViewById<TextView>(R.id.tvDebugGenerateApkTime).apply {
                // The build-time label is always hidden on this screen.
                visibility = View.GONE
            }

            //直接获取最新的用户信息, 直接处理逻辑部分
            LiveEventBus.get(UserInfoBean::class.java)
                .observe(this@MineFragment, Observer {
                    // Observed with the fragment as lifecycle owner, so every new UserInfoBean
                    // posted on the bus redraws the header while the fragment is alive.
                    onUserInfoUpdate(it)
                })

            // Each emitted ViewState is passed to onNewState.
            observe(mViewModel.stateLiveData, ::onNewState)
        }
    }

    /**
     * Can run many times, once per posted UserInfoBean, so each role branch below sets every
     * role-dependent view explicitly instead of relying on earlier state.
     */
    private fun onUserInfoUpdate(userInfo: UserInfoBean) {
        view!!.apply {
            //加载用户头像
            val ivMineInfoAvatar = findViewById<ImageView>(R.id.ivMineInfoAvatar)
            ivMineInfoAvatar.loadImageCircle(userInfo.avatar, R.mipmap.ic_avatar)
            //用户姓名
            findViewById<TextView>(R.id.tvMineInfoName).text = userInfo.userName
            //手机号
            findViewById<TextView>(R.id.tvMineInfoPhoneNumber).text =
                StringFormatUtils.formatPhoneAsterisk(userInfo.mobile)

            //用户详细信息根据角色显示
            when (GlobalData.loginRole) {
                // Manager: the card shows department, job name and job number, and the stall,
                // e-pay and entry record rows are hidden.
                UserInfoBean.LOGIN_ROLE_MANAGER -> {
                    findViewById<CardView>(R.id.cvMineInfoDetailLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvMineInfoDetailOne).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_dept_name_desc)
                                .createMineInfoDetailSpan(userInfo.deptName)
                    }
                    findViewById<TextView>(R.id.tvMineInfoDetailTwo).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_job_name_desc)
                                .createMineInfoDetailSpan(userInfo.jobName)
                    }
                    findViewById<TextView>(R.id.tvMineInfoDetailThree).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_job_number_desc)
                                .createMineInfoDetailSpan(userInfo.jobNumber)
                    }

                    findViewById<TextView>(R.id.tvMineMineStall).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEPaySetting).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEntryRecord).visibility = View.GONE
                }

                // Boss: only the stall and e-pay rows show; the card is hidden, so its three texts
                // are not updated here and keep whatever an earlier event wrote.
                UserInfoBean.LOGIN_ROLE_BOSS -> {
                    findViewById<TextView>(R.id.tvMineMineStall).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvMineMineEPaySetting).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.cvMineInfoDetailLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEntryRecord).visibility = View.GONE
                }

                //显示就业充值记录
                UserInfoBean.LOGIN_ROLE_STAFF -> {
                    findViewById<CardView>(R.id.cvMineInfoDetailLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvMineInfoDetailOne).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_mall_name_desc)
                                .createMineInfoDetailSpan(userInfo.mallName)
                    }
                    findViewById<TextView>(R.id.tvMineInfoDetailTwo).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_stall_name_desc)
                                .createMineInfoDetailSpan(userInfo.stallName)
                    }
                    findViewById<TextView>(R.id.tvMineInfoDetailThree).apply {
                        text =
                            ResUtils.getString(R.string.mine_info_brand_name_desc)
                                .createMineInfoDetailSpan(userInfo.brandName)
                    }

                    findViewById<TextView>(R.id.tvMineMineStall).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEPaySetting).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEntryRecord).visibility = View.VISIBLE
                }

                else -> {
                    findViewById<CardView>(R.id.cvMineInfoDetailLayout).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineStall).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEPaySetting).visibility = View.GONE
                    findViewById<TextView>(R.id.tvMineMineEntryRecord).visibility = View.GONE
                }
            }

            // The badge is the server's unread count plus the NIM unread total; for example, 3
            // from the server and 2 from NIM gives 5.
            applyBadgeCount(
                userInfo.unreadMsgCount + getNimTotalUnreadCount()
            )
        }
    }

    /**
     * Uses the receiver string as a label on its own line at 11sp in gray_6, followed by the value
     * at 13sp in bold gray_3. A null or empty value is replaced by the temporary_none string, so
     * the card never shows a bare label.
     */
    private fun String.createMineInfoDetailSpan(textContent: String?): CharSequence {
        return SpanUtils()
            .appendLine(this)
            .setFontSize(11, true)
            .setForegroundColor(ResUtils.getColor(R.color.gray_6))
            .append(if (textContent.isNullOrEmpty()) ResUtils.getString(R.string.temporary_none) else textContent)
            .setFontSize(13, true)
            .setForegroundColor(ResUtils.getColor(R.color.gray_3))
            .setBold()
            .create()
    }

    /**
     * Runs on every emitted state, updating the loading indicator first and then passing toastMsg
     * to toast.
     */
    private fun onNewState(state: MineViewModel.ViewState) = state.run {
        //loading
        loading(isLoading)
        //toast
        toast(toastMsg)
    }
}
