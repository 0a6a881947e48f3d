package com.ralnenor.lib.base.ext

import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * LiveEventBus events posted by the base library.
 */
object LibEvent {
    /** Posted by the 401 interceptor: the saved token was refused. */
    object UserUnauthorized : LiveEvent
}
