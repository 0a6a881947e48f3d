/*
 * Handles a tap on a push notification delivered through a vendor channel, then closes right away
 * without showing any screen. handleOpenClick reads the message JSON from the intent's data
 * string, or from the "JMessageExtra" extra if that is empty. It pulls out the message id, the
 * vendor channel code, title, content and extras, reports the open to JPush with the id and
 * channel, and passes the extras to JPushUtils.handleJPushExtrasData. getPushSDKName only turns
 * the channel code into a name for the log.
 */
package com.ralnenor.outsource.yifa.jpush

import android.app.Activity
import android.content.Context
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * 推送通知栏消息点击后,从厂商通道获取打点数据提供给JPush服务端
 */
class JPushOpenClickActivity : Activity() {

    companion object {
        /**
         * 标识推送sdk类型
         */
        private const val KEY_WHICH_PUSH_SDK = "rom_type"
        private const val KEY_MSG_ID = "msg_id"
        private const val KEY_TITLE = "n_title"
        private const val KEY_CONTENT = "n_content"
        private const val KEY_EXTRAS = "n_extras"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleOpenClick()
        // Finishing straight after handling means this activity never stays in the back stack; any
        // navigation is left to JPushUtils.
        finish()
    }

    private fun handleOpenClick() {
        Timber.tag(null).w("用户点击打开了通知")
        //获取消息内容
        var content = intent.dataString
        // Some channels deliver the payload in the intent data, others as the "JMessageExtra"
        // string extra, so the data string is checked first.
        if (content.isNullOrEmpty()) {
            content = intent.extras?.getString("JMessageExtra")
        }
        Timber.tag(null).w("msg content is $content")
        // With no payload in either place there is nothing to report or route, so nothing is
        // parsed.
        if (content.isNullOrEmpty()) return
        try {
            // The opt* getters never throw for missing keys: a missing rom_type gives 0, which is
            // logged as "jpush" and reported as byte 0, and missing strings become "".
            val json = JSONObject(content)
            //获取厂商推送sdk类型
            val whichPushSDK: Int = json.optInt(KEY_WHICH_PUSH_SDK)
            //获取msgId
            val msgId: String = json.optString(KEY_MSG_ID)
            //获取自定义推送标题
            val title: String = json.optString(KEY_TITLE)
            //获取自定义推送内容
            val contentText: String = json.optString(KEY_CONTENT)
            //获取自定义推送的附加字段
            val extras: String = json.optString(KEY_EXTRAS)

            Timber.tag(null).w(
                "msgId:$msgId\ntitle:$title\ncontent:$contentText\nextras:$extras\nplatform:${
                    getPushSDKName(whichPushSDK)
                }"
            )
            // 上报该条消息的已读状态
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK.toByte())
            // 处理附加数据
            JPushUtils.handleJPushExtrasData(extras)
        } catch (e: JSONException) {
            // Only a payload that is not valid JSON lands here; the open is then neither reported
            // nor routed.
            Timber.tag(null).w("parse notification error")
        }
    }

    /**
     * 返回推送sdk类型名
     */
    private fun getPushSDKName(whichPushSDK: Int): String = when (whichPushSDK) {
        //极光
        0 -> "jpush"
        //小米
        1 -> "xiaomi"
        //华为
        2 -> "huawei"
        //魅族
        3 -> "meizu"
        //oppo
        4 -> "oppo"
        //vivo
        5 -> "vivo"
        //华硕
        6 -> "asus"
        //谷歌
        8 -> "fcm"
        else -> "jpush"
    }
}
