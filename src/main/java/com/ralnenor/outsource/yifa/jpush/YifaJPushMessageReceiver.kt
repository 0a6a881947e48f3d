/*
 * Receives JPush callbacks for alias and tag operations, notification arrival and notification
 * open. Alias and tag results are only logged. Each arriving notification raises the app badge
 * count through applyBadgeInc. An opened notification has its extras sent to the same JPushUtils
 * handler that the vendor-channel click activity uses.
 */
package com.ralnenor.outsource.yifa.jpush

import android.content.Context
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.ralnenor.outsource.yifa.utils.applyBadgeInc
import timber.log.Timber

/**
 * 极光推送回调接口
 */
class YifaJPushMessageReceiver : JPushMessageReceiver() {
    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage)
        Timber.tag(null).i("onAliasOperatorResult\nJPushMessage = $jPushMessage")
    }

    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        super.onTagOperatorResult(context, jPushMessage)
        Timber.tag(null).i("onTagOperatorResult\nJPushMessage = $jPushMessage")
    }

    override fun onNotifyMessageArrived(context: Context, notificationMessage: NotificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage)
        Timber.tag(null).i("onNotifyMessageArrived\nJPushMessage = $notificationMessage")
        // Called once per arrived notification, so the badge grows by one for each message.
        context.applyBadgeInc()
    }

    /**
     * 消息打开后回调,处理data
     */
    override fun onNotifyMessageOpened(context: Context, notificationMessage: NotificationMessage) {
        // super is not called here, so this override alone decides what happens after the open;
        // the extras go through the same routing as clicks from vendor channels.
        Timber.tag(null).i("onNotifyMessageOpened\nJPushMessage = $notificationMessage")
        JPushUtils.handleJPushExtrasData(notificationMessage.notificationExtras)
    }
}
