package com.ralnenor.outsource.yifa

import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.ui.home.bean.AppVersionBean
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean

/**
 *Description: 全局变量
 */
object GlobalData {

    // 版本更新信息
    var versionBean: AppVersionBean = AppVersionBean.CURRENT

    // 是否已同意隐私政策协议
    var agreePrivacyAgreement: Boolean = false
        get() = MMKVUtils.INSTANCE.decodeBool("agree_privacy_agreement", field)
        set(value) {
            // MMKV is written before the field. The getter always reads MMKV and uses the field
            // only as the default when no value is stored.
            MMKVUtils.INSTANCE.encode("agree_privacy_agreement", value)
            field = value
        }

    // 用户信息
    var userInfo: UserInfoBean = UserInfoBean.empty()
        set(value) {
            field = value
            // This posts after the field is set, so observers that read GlobalData.userInfo get
            // the new value. Unlike the tokens, userInfo is not stored in MMKV.
            LiveEventBus.get(UserInfoBean::class.java).post(value)
        }

    // 当前 userRole
    val loginRole: Int
        get() {
            // This is read from userInfo each time, so it never lags behind it.
            return userInfo.userRole
        }

    // 当前 authToken
    var currentAuthToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_auth_token", field)
        set(value) {
            // The key names are what link stored values across launches. Renaming one makes its
            // earlier value unreadable.
            MMKVUtils.INSTANCE.encode("current_auth_token", value)
            field = value
        }

    // 当前 cookie token
    var currentCookieToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_cookie_token", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("current_cookie_token", value)
            field = value
        }

    // 当前用户 token
    var currentUserToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_user_token", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("current_user_token", value)
            field = value
        }

    // 当前商城Id
    var currentMallId: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_mall_id", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("current_mall_id", value)
            field = value
        }

    // 默认业务
    var currentBusinessNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_business_number", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("current_business_number", value)
            field = value
        }

    // 默认门店
    var currentStallNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("current_stall_number", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("current_stall_number", value)
            field = value
        }

    // 登录手机号
    var loginPhoneNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString("login_phone_number", field)
        set(value) {
            MMKVUtils.INSTANCE.encode("login_phone_number", value)
            field = value
        }

}
