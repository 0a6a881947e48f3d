/*
 * Application subclass that, at startup, restores a saved environment choice, configures the event
 * bus and starts the IM SDK. Push handlers, pinyin, UIKit and IM observers are set up only in the
 * main process. A lazily built login API service, taken from the Retrofit binding in the inherited
 * Kodein container, backs two background refreshes. updateUserToken stores a new access token and
 * then calls updateUserInfo, or logs the user out if the refresh fails.
 */
package com.ralnenor.outsource.yifa

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.heytap.msp.push.HeytapPushManager
import com.huawei.hms.support.common.ActivityMgr
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.contact.core.query.PinYin
import com.netease.nim.uikit.main.NIMCache
import com.netease.nim.uikit.main.event.DemoOnlineStateContentProvider
import com.netease.nim.uikit.main.helper.SessionHelper
import com.netease.nim.uikit.main.mixpush.NIMPushContentProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.util.NIMUtil
import com.ralnenor.lib.base.BaseApplication
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.api.LoginApiService
import com.ralnenor.outsource.yifa.nim.NIMInitManager
import com.ralnenor.outsource.yifa.nim.NimSDKOptionConfig
import com.ralnenor.outsource.yifa.nim.nimLogin
import com.ralnenor.outsource.yifa.nim.nimObserveCustomNotification
import com.ralnenor.outsource.yifa.nim.nimRegisterMsgViewHolderOnItemClick
import com.ralnenor.outsource.yifa.nim.nimStatusWontAutoLogin
import com.ralnenor.outsource.yifa.push.YifaPushMessageHandler
import com.ralnenor.outsource.yifa.utils.logout
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.Kodein
import org.kodein.di.generic.instance
import retrofit2.Retrofit

class YifaApp : BaseApplication() {
    /**
     * Lazy container that inherits every binding from the base application's container; apiService
     * takes its Retrofit from here.
     */
    override val kodein = Kodein.lazy {
        extend(super.kodein)
    }

    /**
     * Built on first use, so the Retrofit binding is resolved only when the first API call needs
     * it.
     */
    internal val apiService: LoginApiService by lazy {
        val retrofit: Retrofit by instance()
        retrofit.create(LoginApiService::class.java)
    }

    companion object {
        /**
         * Assigned at the start of onCreate; reading it before then throws an
         * uninitialized-property exception.
         */
        lateinit var INSTANCE: YifaApp
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // A missing or blank stored value leaves CommonConstant.CURRENT_ENV unchanged; otherwise
        // the JSON replaces it with the parsed Environment.
        val env = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_ENV)
        if (env != null) {
            if (env.isNotBlank()) {
                CommonConstant.CURRENT_ENV = GsonUtils.fromJson(env, CommonConstant.Environment::class.java)
            }
        }
        // Observers get events even when their lifecycle is inactive, and autoClear lets the bus
        // drop an event channel once it has no observers.
        LiveEventBus.config()
            .lifecycleObserverAlwaysActive(true)
            .autoClear(true)
        initNIM()
    }

    private fun initNIM() {
        NIMCache.setContext(this)
        // Runs in every process, while the block below runs only in the main process.
        NIMClient.init(this, null, NimSDKOptionConfig.getSDKOptions(this))
        if (NIMUtil.isMainProcess(this)) {
            NIMPushClient.registerMixPushMessageHandler(YifaPushMessageHandler)
            ActivityMgr.INST.init(this)
            HeytapPushManager.init(this, true)
            // init pinyin
            PinYin.init(this)
            PinYin.validate()
            // 初始化UIKit模块
            initUIKit()
            // 初始化消息提醒
            NIMInitManager.getInstance().init(true)
            // 注册消息点击事件处理
            nimRegisterMsgViewHolderOnItemClick()
            nimObserveCustomNotification(this)
        }
    }

    private fun initUIKit() {
        // 初始化UIKit模块
        NimUIKit.init(this, buildUIKitOptions())
        SessionHelper.init()
        // 自定义推送消息处理
        NimUIKit.setCustomPushContentProvider(NIMPushContentProvider())
        NimUIKit.setOnlineStateContentProvider(DemoOnlineStateContentProvider())
    }

    private fun buildUIKitOptions(): UIKitOptions {
        val options = UIKitOptions()
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = (NimSDKOptionConfig.getAppCacheDir(this).toString() + "/" + "app")
        return options
    }

     fun updateUserInfo() {
        // GlobalScope ties the request to no lifecycle; any non-success result is ignored and
        // leaves GlobalData.userInfo as it was.
        GlobalScope.launch {
            when(val result = processApiResponse { apiService.systemUserAppInfo() }){
                is Results.Success -> {
                    GlobalData.userInfo = result.data
                    // IM login is started here only when the IM status says the SDK will not log
                    // in by itself.
                    if (nimStatusWontAutoLogin()) nimLogin()
                }
                else -> {}
            }
        }
    }

     fun updateUserToken() {
        GlobalScope.launch {
            when(val result = processApiResponse { apiService.userRefreshToken() }){
                is Results.Success -> {
                    // The profile refresh is launched only after the new token has been stored.
                    GlobalData.currentAuthToken = result.data.accessToken
                    updateUserInfo()
                }
                is Results.Failure -> logout()
            }
        }
    }

}
