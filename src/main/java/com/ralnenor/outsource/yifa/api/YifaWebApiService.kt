package com.ralnenor.outsource.yifa.api

import com.ralnenor.lib.base.net.BaseResponse
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * Endpoints the web page bridge calls: IM discussion groups and agreement signing.
 */
interface YifaWebApiService {

    /**
     * 创建讨论组
     */
    @POST("system/im/team/create")
    suspend fun createIMTeam(
        @Body data: ReqBeanCreateIMTeam
    ): Response<BaseResponse<RespBeanCreateIMTeam>>

    /**
     * The first value is the caller's own IM id; imId names the other member(s).
     */
    data class ReqBeanCreateIMTeam(
        val ownerImId: String,
        val imId: String?,
        val type: String?,
        val icon: String?,
        val custom: String?,
        val loginRole: Int,
        val currentBusinessNumber: String,
        val currentStallNumber: String,
    )

    /**
     * 群id
     */
    data class RespBeanCreateIMTeam(
        val tid: String
    )

    /**
     * 更新用户签名, the body is the caller's JSON as is
     */
    @PUT("system/user/sign")
    suspend fun updateSign(
        @Body body: RequestBody
    ): Response<BaseResponse<Any>>
}
