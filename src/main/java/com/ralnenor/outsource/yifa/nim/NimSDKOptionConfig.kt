/*
 * Builds the IM SDK options, setting only the activity opened from status-bar notifications.
 * getAppCacheDir returns the external cache directory, or the internal one when external is
 * unavailable.
 */
package com.ralnenor.outsource.yifa.nim

import android.content.Context
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.ralnenor.outsource.yifa.push.PushOpenClickActivity

/**
 * 云信 SDK 配置
 */
object NimSDKOptionConfig {

    fun getSDKOptions(context: Context) = SDKOptions().apply {
        // 通知栏消息点击后进入 PushOpenClickActivity
        statusBarNotificationConfig = StatusBarNotificationConfig().apply {
            notificationEntrance = PushOpenClickActivity::class.java
        }
    }

    fun getAppCacheDir(context: Context): String = (context.externalCacheDir ?: context.cacheDir).absolutePath
}
