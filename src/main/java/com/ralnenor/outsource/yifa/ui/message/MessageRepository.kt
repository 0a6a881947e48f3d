/*
 * Thin suspend layer over MessageApiService for system messages; each method hands its request to
 * processApiResponse and returns whatever that produces.
 */
package com.ralnenor.outsource.yifa.ui.message

import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.api.MessageApiService

/**
 * Holds no state beyond the injected service; readAllMessageSystem differs from readMessageSystem
 * only in calling the service without a code.
 */
class MessageRepository(private val apiService: MessageApiService) {

    /**
     * @Description 获取消息分类
     */
    suspend fun getMessageSystemClassifyList() =
        processApiResponse { apiService.getMessageSystemClassifyList() }

    /**
     * @Description 系统消息已读
     */
    suspend fun readMessageSystem(code: String) =
        processApiResponse { apiService.readMessageSystem(code) }


    /**
     * @Description 清空系统消息
     */
    suspend fun clearMessageSystem(code: String) =
        processApiResponse { apiService.clearMessageSystem(code) }

    /**
     * @Description 系统消息全部已读
     */
    suspend fun readAllMessageSystem() =
        processApiResponse { apiService.readMessageSystem() }

}
