/*
 * Checks processApiResponse, which runs a Retrofit call and turns its outcome into Results.
 * Success carries the body's data and message; Failure carries a NetException. An HTTP error
 * becomes Http with its code and reason, and a body with an error code becomes Api with the
 * server's message. A missing body becomes Other, and thrown exceptions are mapped by kind to
 * fixed messages.
 */
package com.ralnenor.lib.base.ext

import com.google.gson.JsonParseException
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.YifaApp
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.util.concurrent.CancellationException

class ResponseExtTest : AppTest() {
    private val api get() = YifaApp.INSTANCE.apiService

    /**
     * runBlocking lets the suspending processApiResponse run from plain JUnit test methods.
     */
    private fun <T> result(request: suspend () -> Response<BaseResponse<T>>) = runBlocking { processApiResponse(request) }

    @Test
    fun serverAnswersBecomeResults() {
        assertEquals(Results.Failure(NetException.Http(401, "Unauthorized")), result { api.systemUserAppInfo() })
        assertEquals(Results.Failure(NetException.Api(600, "该手机号未注册")), result { api.systemPhoneExist("13900000009") })
        GlobalData.currentAuthToken = server.tokenFor("13800000001")
        val info = result { api.systemUserAppInfo() } as Results.Success
        assertEquals("13800000001", info.data.mobile)
        assertEquals("查询成功", info.msg)
        assertEquals(Results.Failure(NetException.Other("Response.success()")),
            result { Response.success<BaseResponse<Any>>(204, null) })
    }

    @Test
    fun exceptionsMapToMessages() {
        server.stop()
        // With the server stopped, the call cannot connect and gets the same network message as a
        // timeout or unknown host.
        assertEquals(Results.Failure(NetException.Other("网络连接异常")), result { api.systemPhoneExist("13800000001") })
        val groups = mapOf(
            SocketTimeoutException() to "网络连接异常", UnknownHostException() to "网络连接异常",
            JsonParseException("x") to "数据解析异常", JSONException("x") to "数据解析异常", ParseException("x", 0) to "数据解析异常",
            IllegalStateException() to "未知异常请重启App或者刷新当前页面"
        )
        for ((e, message) in groups) assertEquals(Results.Failure(NetException.Other(message)), result<Any> { throw e })
        // Cancellation is thrown again, not turned into a Failure.
        assertThrows(CancellationException::class.java) { result<Any> { throw CancellationException() } }
        val own = NetException.Api(609, "该手机号已注册")
        // A NetException thrown by the call comes back as the same object, not wrapped.
        assertSame(own, (result<Any> { throw own } as Results.Failure).error)
    }
}
