package com.ralnenor.lib.base.net

import java.io.IOException

/**
 * 处理所有异常，可在java中catch住
 */
sealed class NetException(message: String?) : IOException(message) {

    /**
     * 奇奇怪怪的状态解析失败异常，不属于[Api]
     */
    data class Other(override val message: String? = null) : NetException(message)

    /**
     * 网络请求成功，但其中附带了没有处理好的业务逻辑异常
     *
     * 包含了业务错误码[code]和错误信息[message]
     */
    data class Api(val code: Int, override val message: String? = null) : NetException(message)

    /**
     * 网络请求过程中的异常
     * 包含了连接超时与http错误码[code]和错误信息[message]
     */
    data class Http(val code: Int, override val message: String? = null) : NetException(message)
}
