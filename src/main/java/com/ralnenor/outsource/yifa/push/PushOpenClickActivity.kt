/*
 * Entry point for notification taps that shows no screen. It flattens the launching intent into a
 * string map, passes the map and itself to YifaPushMessageHandler.onNotificationClicked, and
 * finishes at once. Keys written here, such as sessionID and sessionType, match the ones
 * pushHandleExtrasData reads.
 */
package com.ralnenor.outsource.yifa.push

import android.app.Activity
import android.os.Bundle
import com.netease.nimlib.sdk.msg.model.IMMessage
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

/**
 * 推送点击打开的activity跳转：
 */
class PushOpenClickActivity : Activity() {

    companion object {
        const val ATTACH = "attach"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("NIM").w("PushOpenClickActivity onCreate")
        val data = parseNimPushData()
        Timber.tag("NIM").w("parseNimPushData data = $data")
        YifaPushMessageHandler.onNotificationClicked(this, data)
        finish()
    }

    private fun parseNimPushData(): MutableMap<String, String> {
        val payloadMap = HashMap<String, String>()
        // URI query parameters take priority. The extras bundle is read only when intent.data is
        // null, so the two sources are never merged.
        intent.data?.also { uri ->
            Timber.tag("NIM").w("parseNimPushData intent.data.queryParameterNames")
            uri.queryParameterNames.forEach {
                uri.getQueryParameter(it)?.let { value ->
                    payloadMap[it] = value
                }
            }
        } ?: let {
            intent.extras?.also { bundle ->
                Timber.tag("NIM").w("parseNimPushData intent.extras")
                bundle.keySet().forEach { key ->
                    when (key) {
                        "com.netease.nim.EXTRA.NOTIFY_CONTENT" -> {
                            ((bundle.get(key) as? ArrayList<*>)?.let {
                                if (it.isNotEmpty()) {
                                    (it[0] as? IMMessage)?.let { imMessage ->
                                        payloadMap["sessionID"] = imMessage.sessionId.toString()
                                        // The type is stored as its numeric value in text, which
                                        // pushHandleExtrasData turns back with toInt and
                                        // SessionTypeEnum.typeOfValue.
                                        payloadMap["sessionType"] = imMessage.sessionType.value.toString()
                                    }
                                }
                            })
                        }
                        else -> {
                            bundle.get(key)?.also { value ->
                                payloadMap[key] = value.toString()
                            }
                        }
                    }
                }
            }
        }
        return payloadMap
    }
}
