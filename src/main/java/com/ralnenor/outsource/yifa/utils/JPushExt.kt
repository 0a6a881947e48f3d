/*
 * Wraps the JPush SDK in Context and Fragment extensions: register to obtain a push token and set
 * the channel, tag the device with an alias or tags, then unregister to clear notifications,
 * alias, tags and token.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.UPSRegisterCallBack
import cn.jpush.android.ups.UPSUnRegisterCallBack
import kotlin.random.Random
import timber.log.Timber

fun Context.registerJPush() {
    JPushInterface.setDebugMode(false)
    // The registration result arrives through the callback and is only logged.
    JPushUPSManager.registerToken(this, "YOUR_JPUSH_APP_KEY", null, "", UPSRegisterCallBack {
        Timber.i("极光推送 - 注册\n$it")
    })
    JPushInterface.setChannel(this, "zht2_Android")
}

// The random value is used as the JPush request sequence number
fun Context.setJPushAlias(alias: String) {
    Timber.i("alias = $alias")
    JPushInterface.setAlias(this, Random.nextInt(), alias)
}

/**
 * Delegates to the host activity, so it throws if the fragment isn't attached.
 */
fun Fragment.setJPushTags(vararg tags: String) {
    requireActivity().setJPushTags(*tags)
}

fun Context.setJPushTags(vararg tags: String) {
    Timber.i("tags = $tags")
    // Duplicate tags collapse into one entry when converted to a set.
    JPushInterface.setTags(this, Random.nextInt(), tags.toSet())
}

fun Context.unRegisterJPush() {
    JPushInterface.clearLocalNotifications(this)
    JPushInterface.deleteAlias(this, Random.nextInt())
    JPushInterface.cleanTags(this, Random.nextInt())
    JPushUPSManager.unRegisterToken(this, UPSUnRegisterCallBack {
        Timber.i("极光推送 - 注销\n$it")
    })
}
