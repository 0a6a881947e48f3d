/*
 * A singleton that, while registered, logs each online-status change from the IM SDK and raises
 * the launcher badge for received messages. init(true) and init(false) pass the same two observer
 * instances, so removal matches what was registered.
 */
package com.ralnenor.outsource.yifa.nim

import com.netease.nim.uikit.main.NIMCache
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.StatusCode
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.ralnenor.outsource.yifa.utils.applyBadgeInc
import timber.log.Timber

/**
 * 云信消息提醒：在线状态日志，新消息计入桌面角标
 */
class NIMInitManager private constructor() {

    companion object {
        private val instance = NIMInitManager()

        fun getInstance() = instance
    }

    private val onlineStatusObserver = Observer<StatusCode> {
        Timber.tag("NIM").i("online status = $it")
    }

    /**
     * A batch of n messages adds n to the badge. When NIMCache has no context yet, the badge is
     * left unchanged.
     */
    private val receiveMessageObserver = Observer<List<IMMessage>> { messages ->
        repeat(messages.size) { NIMCache.getContext()?.applyBadgeInc() }
    }

    /**
     * true registers the observers, false removes them.
     */
    fun init(register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(onlineStatusObserver, register)
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveMessageObserver, register)
    }
}
