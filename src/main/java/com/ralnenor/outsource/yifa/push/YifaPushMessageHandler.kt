/*
 * Handles taps on IM push notifications. It passes the payload map, which may be null, to
 * pushHandleExtrasData and returns that result to the SDK.
 */
package com.ralnenor.outsource.yifa.push

import android.content.Context
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler

/**
 * 云信推送通知点击：交给 pushHandleExtrasData
 */
object YifaPushMessageHandler : MixPushMessageHandler {

    override fun onNotificationClicked(context: Context?, payload: MutableMap<String, String>?): Boolean =
        pushHandleExtrasData(payload)
}
