/*
 * Declares the Retrofit calls behind the home screen: banners, the app menu, interrupt messages,
 * the app version and the user's mall and stall list. Each is a suspend function returning a
 * Retrofit Response around BaseResponse. The interface keeps no state and imposes no call order,
 * so callers decide what to load first.
 */
package com.ralnenor.outsource.yifa.api

import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.outsource.yifa.ui.home.bean.AppVersionBean
import com.ralnenor.outsource.yifa.ui.home.bean.BannerBean
import com.ralnenor.outsource.yifa.ui.home.bean.InterruptMessageBean
import com.ralnenor.outsource.yifa.ui.home.bean.MallStallListBean
import com.ralnenor.outsource.yifa.ui.home.bean.MenuAppBean
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The banner, menu and message calls share the same nullable scXh and jyhXh pair, which Retrofit
 * leaves out of the URL when null. getBanners also sends status=1 unless the caller passes another
 * value.
 */
interface HomeApiService {

    /**
     * 获取轮播图
     */
    @GET("system/lbt/app")
    suspend fun getBanners(
        @Query("userType") userType: Int,
        @Query("scXh") mallId: String?,
        @Query("jyhXh") businessNumber: String?,
        @Query("status") status: Int = 1,
    ): Response<BaseResponse<List<BannerBean>>>

    /**
     * 获取菜单列表
     */
    @GET("system/zht/menu/app/list")
    suspend fun getMenuAppList(
        @Query("scXh") mallId: String?,
        @Query("jyhXh") businessNumber: String?,
    ): Response<BaseResponse<List<MenuAppBean>>>

    /**
     * 系统消息
     */
    @GET("system/push/syxx/list")
    suspend fun getInterruptMessages(
        @Query("scXh") mallId: String?,
        @Query("jyhXh") businessNumber: String?
    ): Response<BaseResponse<List<InterruptMessageBean>>>

    /**
     * 获取版本号
     */
    @GET("system/file/app/version")
    suspend fun systemFileAppVersion(
    ): Response<BaseResponse<AppVersionBean>>

    /**
     * 获取市场 档口
     */
    @GET("system/user/getScAndDpxx")
    suspend fun getMallStallList(): Response<BaseResponse<MallStallListBean>>
}
