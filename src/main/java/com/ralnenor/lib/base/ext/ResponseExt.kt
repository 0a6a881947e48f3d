/*
 * Runs a suspending Retrofit call and turns each outcome into a Results value instead of letting
 * errors escape, except cancellation, which is rethrown. Three failure levels are told apart: a
 * non-2xx HTTP status, a missing body, and a body whose own success check fails, each mapped to a
 * NetException kind. Thrown exceptions are sorted into network, parsing and unknown groups with
 * fixed user-facing messages.
 */
package com.ralnenor.lib.base.ext

import com.google.gson.JsonParseException
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.lib.base.net.NetException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException
import org.json.JSONException
import retrofit2.Response
import timber.log.Timber

/**
 * Response 结果解析
 */
suspend fun <T> processApiResponse(request: suspend () -> Response<BaseResponse<T>>): Results<T> {
    return try {
        val response = request()
        // isSuccessful covers codes 200 to 299; a 404, for example, goes to the Http failure with
        // that code and message.
        if (response.isSuccessful) {
            val data = response.body()
            if (data != null) {
                if (data.isSuccessful()) {
                    Results.success(data.data, data.msg)
                } else {
                    Results.failure(NetException.Api(data.code, data.msg))
                }
            } else {
                // A 2xx reply with no body, such as 204, ends here with the status message.
                Results.failure(NetException.Other(response.message()))
            }
        } else {
            Results.failure(NetException.Http(response.code(), response.message()))
        }
    } catch (e: Exception) {
        Results.failure(
            when (e) {
                is NetException -> {
                    Timber.e("--- 自定义异常 ---\ne.message = ${e.message}")
                    e
                }
                is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                    Timber.e("--- 网络连接异常 ---\ne.message = ${e.message}")
                    NetException.Other("网络连接异常")
                }
                is JsonParseException, is JSONException, is ParseException -> {
                    Timber.e("--- 数据解析异常 ---\ne.message = ${e.message}")
                    NetException.Other("数据解析异常")
                }
                is CancellationException -> {
                    // Cancellation propagates, so the cancelled coroutine stops.
                    Timber.e("--- 操作取消 ---\ne.message = ${e.message}")
                    throw e
                }
                else -> {
                    Timber.e("--- 未知错误 ---\ne.message = ${e.message}")
                    NetException.Other("未知异常请重启App或者刷新当前页面")
                }
            }
        )
    }
}
