/*
 * Groups the app's LiveEventBus event types.
 */
package com.ralnenor.outsource.yifa.utils

import com.jeremyliao.liveeventbus.core.LiveEvent

object BizEvent {
    /**
     * 用来清空未读消息数量的LiveEvent
     */
    object CleanUnreadMessage : LiveEvent
}
