/*
 * Reads the from_bankabc_param extra from the launching intent, posts it as a PayResultBean with
 * code "200" over LiveEventBus, then closes itself.
 */
package com.valteno.soft.wxapi

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.outsource.yifa.R
import com.allelio.more.pay.PayResultBean

class AbcActivity : BaseActivity() {
    override val layoutResId = R.layout.activity_alipay_mini_program_callback


    override fun binds() {
        super.binds()

        val fromBankAbc = intent.getStringExtra("from_bankabc_param")
        LogUtils.dTag("ddebug", fromBankAbc)
        // Nothing is posted when the extra is absent, but the activity still finishes.
        fromBankAbc?.also {
            LiveEventBus.get(PayResultBean::class.java).post(PayResultBean("200", it))
        }
        finish()
    }
}
