/*
 * Holds process-wide session state in one object. Most values are kept in MMKV: each getter reads
 * the store on every access and uses the backing field only as the default, and each setter writes
 * the store before the field. userInfo and versionBean live only in memory, and changes to
 * userInfo are broadcast on LiveEventBus.
 */
package com.ralnenor.outsource.yifa

import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.utils.MMKVKey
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
        get() = MMKVUtils.INSTANCE.decodeBool(MMKVKey.AGREE_PRIVACY_AGREEMENT, field)
        set(value) {
            // The field only mirrors this process's last write; after a restart it is false again
            // and the stored value wins.
            MMKVUtils.INSTANCE.encode(MMKVKey.AGREE_PRIVACY_AGREEMENT, value)
            field = value
        }

    // 用户信息
    var userInfo: UserInfoBean = UserInfoBean.empty()
        set(value) {
            field = value
            // Posts on every assignment, even of an equal value, on the channel keyed by
            // UserInfoBean's class, so observers must subscribe with that class.
            LiveEventBus.get(UserInfoBean::class.java).post(value)
        }

    // 当前 userRole
    val loginRole: Int
        get() {
            // Derived on each read, so it follows the latest userInfo.
            return userInfo.userRole
        }

    // 当前 authToken
    var currentAuthToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_AUTH_TOKEN, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_AUTH_TOKEN, value)
            field = value
        }

    // 当前 cookie token
    var currentCookieToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_COOKIE_TOKEN, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_COOKIE_TOKEN, value)
            field = value
        }

    // 当前用户 token
    var currentUserToken: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_USER_TOKEN, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_USER_TOKEN, value)
            field = value
        }

    // 当前商城Id
    var currentMallId: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_MALL_ID, field)
        set(value) {
            // Example: set this to A and restart the process; the field is back to its initial
            // value, but the getter still returns A from MMKV.
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_MALL_ID, value)
            field = value
        }

    // 默认业务
    var currentBusinessNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_BUSINESS_NUMBER, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_BUSINESS_NUMBER, value)
            field = value
        }

    // 默认门店
    var currentStallNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.CURRENT_STALL_NUMBER, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_STALL_NUMBER, value)
            field = value
        }

    // 登录手机号
    var loginPhoneNumber: String = ""
        get() = MMKVUtils.INSTANCE.decodeString(MMKVKey.LOGIN_PHONE_NUMBER, field)
        set(value) {
            MMKVUtils.INSTANCE.encode(MMKVKey.LOGIN_PHONE_NUMBER, value)
            field = value
        }

}
