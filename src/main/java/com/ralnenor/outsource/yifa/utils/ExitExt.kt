/*
 * Logs the user out in this order: sign out of NIM, clear the badge, wipe the stored tokens,
 * unregister JPush, then restart the app. The Fragment overload goes through its activity.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.AppUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.nim.nimLogout

fun Fragment.logout() {
    this.requireActivity().logout()
}

fun Context.logout() {
    // 执行登出操作
    nimLogout()
    removeBadgeCount()
    resetLocalUserData()
    unRegisterJPush()
    AppUtils.relaunchApp(true)
}

/**
 * 重置本地用户数据
 */
fun resetLocalUserData() {
    GlobalData.currentAuthToken = ""
    GlobalData.currentCookieToken = ""
    GlobalData.currentUserToken = ""
}
