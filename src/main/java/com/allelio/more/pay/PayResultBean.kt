/*
 * Carries an Alipay callback's errCode and errStr through LiveEventBus.
 */
package com.allelio.more.pay

import com.jeremyliao.liveeventbus.core.LiveEvent

data class PayResultBean(
    val errCode:String,
    val errStr:String
) : LiveEvent
