/*
 * Wraps the IM SDK calls the app uses around the account, message history and notifications. Login
 * reads the IM id and token from GlobalData.userInfo, so that user data has to be set beforehand.
 * Custom notifications become system notifications whose tap intent carries the raw content to
 * PushOpenClickActivity. Taps on custom messages open their url in the web screen.
 */
package com.ralnenor.outsource.yifa.nim

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.main.extension.CustomAttachment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.ralnenor.lib.base.ext.createDefaultNotification
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.push.PushOpenClickActivity
import com.ralnenor.outsource.yifa.utils.openWeb
import timber.log.Timber

/**
 * 用当前用户的云信账号登录
 */
fun nimLogin() {
    val userInfo = GlobalData.userInfo
    NIMClient.getService(AuthService::class.java).login(LoginInfo(userInfo.imId, userInfo.imToken))
}

fun nimLogout() {
    NIMClient.getService(AuthService::class.java).logout()
}

/**
 * SDK 处于不会自动登录的状态（未登录、密码错误）
 */
fun nimStatusWontAutoLogin(): Boolean = NIMClient.getStatus().wontAutoLogin()

fun getNimTotalUnreadCount(): Int = NIMClient.getService(MsgService::class.java).totalUnreadCount

/**
 * 清空 endTime 之前的聊天记录，endTime 为 0 时全部清空
 */
fun nimClearCache(endTime: Long, onCleared: () -> Unit) {
    // An endTime of 0 becomes Long.MAX_VALUE, later than any message time, so all history is
    // cleared. Any other value is used as the cut-off.
    NIMClient.getService(MsgService::class.java).clearMsgHistory(if (endTime == 0L) Long.MAX_VALUE else endTime)
    // This runs right after clearMsgHistory returns, on the caller's thread.
    onCleared()
}

/**
 * 自定义通知：弹出系统通知，点击后由 PushOpenClickActivity 处理 attach
 */
fun nimObserveCustomNotification(context: Context) {
    NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(Observer<CustomNotification> {
        Timber.tag("NIM").i("custom notification: ${it.content}")
        // A notification without apnsText gets an empty body. The content string is passed on
        // unparsed in the ATTACH extra.
        context.createDefaultNotification(
            android.R.drawable.stat_notify_chat,
            AppUtils.getAppName(),
            it.apnsText ?: "",
            it.time,
            Intent(context, PushOpenClickActivity::class.java).putExtra(PushOpenClickActivity.ATTACH, it.content)
        )
    }, true)
}

/**
 * 点击自定义消息：打开它的 url
 */
fun nimRegisterMsgViewHolderOnItemClick() {
    NimUIKit.setMsgItemEventListener { context, message ->
        (message.attachment as? CustomAttachment)?.url?.takeIf { it.isNotEmpty() }?.let {
            context.openWeb(url = it)
        }
    }
}
