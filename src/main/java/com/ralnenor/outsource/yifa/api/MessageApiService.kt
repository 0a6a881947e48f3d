/*
 * Declares the message-centre calls: a GET for the system message categories, a DELETE that clears
 * all messages of one msgType, and a PUT that marks messages read.
 */
package com.ralnenor.outsource.yifa.api

import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.outsource.yifa.ui.message.system.bean.MessageSystemBean
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * readMessageSystem sends no msgType when code stays null, since Retrofit skips null query values.
 * clearMessageSystem always needs a non-null msgType.
 */
interface MessageApiService {

    /**
     * 消息分类
     */
    @GET("system/msg/type/app/list")
    suspend fun getMessageSystemClassifyList(): Response<BaseResponse<List<MessageSystemBean>>>


    /**
     * 清空消息
     */
    @DELETE("system/push/jg/msg/all")
    suspend fun clearMessageSystem(
        @Query("msgType") code: String
    ): Response<BaseResponse<Any>>


    /**
     * 全部已读
     */
    @PUT("system/push/jg/msg/read/all")
    suspend fun readMessageSystem(
        @Query("msgType") code: String?=null
    ): Response<BaseResponse<Any>>
}
