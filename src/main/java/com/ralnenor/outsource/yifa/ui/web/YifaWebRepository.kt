/*
 * Builds requests for two server calls and returns each reply wrapped in Results through
 * processApiResponse. Team creation merges the given bean with the signed-in user's state from
 * GlobalData, so that state must be set first; the sign update forwards a raw JSON string.
 */
package com.ralnenor.outsource.yifa.ui.web

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.api.YifaWebApiService
import com.ralnenor.outsource.yifa.api.YifaWebApiService.ReqBeanCreateIMTeam
import com.ralnenor.outsource.yifa.api.YifaWebApiService.RespBeanCreateIMTeam
import com.ralnenor.outsource.yifa.ui.web.bean.IMTeamBean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class YifaWebRepository(private val apiService: YifaWebApiService) {

    /**
     * 创建讨论组
     */
    suspend fun createIMTeam(bean: IMTeamBean): Results<RespBeanCreateIMTeam> {
        // A missing own IM id becomes an empty string rather than failing; the login role,
        // business and stall numbers are read at call time.
        val reqBean = ReqBeanCreateIMTeam(
            GlobalData.userInfo.imId ?: "",
            bean.imId,
            bean.type,
            bean.icon,
            bean.custom,
            loginRole = GlobalData.loginRole,
            currentBusinessNumber = GlobalData.currentBusinessNumber,
            currentStallNumber = GlobalData.currentStallNumber
        )
        return processApiResponse {
            apiService.createIMTeam(reqBean)
        }
    }

    /**
     * 更新用户签名
     */
    suspend fun updateSign(jsonString: String): Results<Any> {
        // The string is sent as the body as-is, labelled as UTF-8 JSON; it is not parsed or
        // checked here.
        val jsonRequestBody = RequestBody.create("application/json;charset=UTF-8".toMediaTypeOrNull(), jsonString)
        return processApiResponse {
            apiService.updateSign(jsonRequestBody)
        }
    }
}
