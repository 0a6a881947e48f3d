/*
 * Carries a notification payload through LiveEventBus. Gson fills the first three fields from the
 * attach JSON keys, while pushHandleChatMsg fills only the two session fields.
 */
package com.ralnenor.outsource.yifa.push

import com.google.gson.annotations.SerializedName
import com.jeremyliao.liveeventbus.core.LiveEvent
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

data class PushExtrasDataBean(
    @SerializedName("sc_xh") val pushMallId: String? = null,
    @SerializedName("jyh_xh") val pushBusinessNumber: String? = null,
    @SerializedName("pushUrl") val pushUrl: String? = null,
    val sessionID: String? = null,
    val sessionType: SessionTypeEnum? = null
) : LiveEvent
