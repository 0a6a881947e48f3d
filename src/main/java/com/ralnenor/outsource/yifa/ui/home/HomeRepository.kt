/*
 * Fetches the home screen's data from HomeApiService: the newest app version, the mall stall list,
 * banners, interrupt messages and menu apps. Each suspend method makes a single service call
 * inside processApiResponse and returns its Results. Callers therefore get a wrapped result rather
 * than the raw response. The repository keeps no state between calls, so they can be made in any
 * order.
 */
package com.ralnenor.outsource.yifa.ui.home

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.api.HomeApiService
import com.ralnenor.outsource.yifa.ui.home.bean.AppVersionBean
import com.ralnenor.outsource.yifa.ui.home.bean.BannerBean
import com.ralnenor.outsource.yifa.ui.home.bean.InterruptMessageBean
import com.ralnenor.outsource.yifa.ui.home.bean.MallStallListBean
import com.ralnenor.outsource.yifa.ui.home.bean.MenuAppBean

class HomeRepository(private val apiService: HomeApiService) {

    suspend fun getNewestAppVersion(): Results<AppVersionBean> =
        processApiResponse { apiService.systemFileAppVersion() }

    suspend fun getMallStallList(): Results<MallStallListBean> =
        processApiResponse { apiService.getMallStallList() }

    /**
     * userType, mallId and businessNumber go to the service unchanged, and the two ids may be
     * null.
     */
    suspend fun getBanners(
        userType: Int,
        mallId: String?,
        businessNumber: String?
    ): Results<List<BannerBean>> = processApiResponse { apiService.getBanners(userType, mallId, businessNumber) }

    suspend fun getInterruptMessages(
        mallId: String?,
        businessNumber: String?
    ): Results<List<InterruptMessageBean>> =
        processApiResponse { apiService.getInterruptMessages(mallId, businessNumber) }

    suspend fun getMenuAppList(
        mallId: String?,
        businessNumber: String?
    ): Results<List<MenuAppBean>> = processApiResponse { apiService.getMenuAppList(mallId, businessNumber) }
}
