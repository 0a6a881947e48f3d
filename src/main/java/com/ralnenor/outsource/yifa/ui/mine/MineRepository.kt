/*
 * Wraps Mine API calls so that callers receive a Results value built by processApiResponse.
 */
package com.ralnenor.outsource.yifa.ui.mine

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.api.MineApiService
import com.ralnenor.outsource.yifa.api.MineApiService.ReqBeanSystemUserAppAvatar

/** Mine部分仓库层 **/
class MineRepository(private val apiService: MineApiService) {

    /**
     * 上传新头像
     */
    suspend fun changeUserAvatar(avatar: String): Results<Void> = processApiResponse {
        // The avatar string is sent unchanged inside the request bean. Results<Void> means no
        // payload comes back.
        apiService.systemUserAppAvatar(ReqBeanSystemUserAppAvatar(avatar = avatar))
    }
}
