/*
 * Turns the key-value extras of a tapped notification into a PushExtrasDataBean posted on
 * LiveEventBus. pushHandleExtrasData drops empty maps and calls for which isFastClick() returns
 * true. It then makes sure IndexActivity is in the stack, relaunching the app if it is not.
 * Finally it routes by content: a chat session when both sessionID and sessionType are present,
 * otherwise a JSON attach payload. The attach route also writes the mall id and business number
 * into GlobalData before posting.
 */
package com.ralnenor.outsource.yifa.push

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import timber.log.Timber

/**
 * 如果 APP 未启动则启动 APP
 */
fun pushActiveApp() {
    //没有一个IndexActivity界面
    val isIndexActivityExists = ActivityUtils.isActivityExistsInStack(IndexActivity::class.java)
    // With no IndexActivity in the stack, the whole app is relaunched rather than only that screen
    // being opened.
    if (!isIndexActivityExists) {
        Timber.tag("NIM").w("relaunchApp")
        AppUtils.relaunchApp()
    }
}

/**
 * 处理通知消息
 */
fun pushHandleExtrasData(data: MutableMap<String, String>?): Boolean {
    if (data.isNullOrEmpty()) {
        return false
    }
    if (isFastClick()) {
        return false
    }
    Timber.tag("NIM").w("用户点击打开了通知\n${JsonUtils.formatJson(GsonUtils.toJson(data))}")
    pushActiveApp()
    val sessionID = data["sessionID"]
    val sessionType = data["sessionType"]
    val attach = data[PushOpenClickActivity.ATTACH]
    // Chat keys win over attach when both are present, and returning false from the else branch
    // tells the caller that nothing was routed.
    when {
        !sessionID.isNullOrBlank() && !sessionType.isNullOrBlank() -> {
            Timber.tag("NIM")
                .i("------ onNotificationClicked ------\nsessionId = $sessionID\nsessionType = $sessionType")
            pushHandleChatMsg(sessionID, SessionTypeEnum.typeOfValue(sessionType.toInt()))
        }
        !attach.isNullOrBlank() -> {
            Timber.tag("NIM")
                .i("------ onNotificationClicked ------\nattach = $attach")
            pushHandleCustomMsg(attach)
        }
        else -> {
            Timber.tag("NIM")
                .i("------ onNotificationClicked ------\nother")
            return false
        }
    }
    return true
}

private fun pushHandleChatMsg(sessionID: String, sessionType: SessionTypeEnum) {
    val dataBean = PushExtrasDataBean(sessionID = sessionID, sessionType = sessionType)
    LiveEventBus.get(PushExtrasDataBean::class.java).post(dataBean)
}

private fun pushHandleCustomMsg(attach: String) {
    try {
        val dataBean = GsonUtils.fromJson(attach, PushExtrasDataBean::class.java)
        // A missing or empty id leaves the previous GlobalData value untouched. Values are set
        // before the post, so subscribers that read GlobalData see the new ones.
        dataBean.pushMallId?.takeIf {
            it.isNotEmpty()
        }?.also {
            GlobalData.currentMallId = it
        }
        dataBean.pushBusinessNumber?.takeIf {
            it.isNotEmpty()
        }?.also {
            GlobalData.currentBusinessNumber = it
        }
        LiveEventBus.get(PushExtrasDataBean::class.java).post(dataBean)
    } catch (e: Exception) {
    }
}
