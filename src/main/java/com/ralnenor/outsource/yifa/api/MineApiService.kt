package com.ralnenor.outsource.yifa.api

import com.ralnenor.lib.base.net.BaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

/**
 * Mine-screen endpoints.
 */
interface MineApiService {

    /**
     * 修改用户头像
     */
    @PUT("system/user/app/avatar")
    suspend fun systemUserAppAvatar(
        @Body data: ReqBeanSystemUserAppAvatar
    ): Response<BaseResponse<Void>>

    /**
     * avatar is the remote url returned by the picture upload.
     */
    data class ReqBeanSystemUserAppAvatar(
        val avatar: String = ""
    )
}
