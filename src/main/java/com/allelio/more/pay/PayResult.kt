package com.allelio.more.pay

interface PayResult {
    /**
     * 支付结果
     *
     * @param resultCode 结果码
     * @param resultInfo 结果信息
     */
    fun onResult(resultCode: String?, resultInfo: String?)
}
