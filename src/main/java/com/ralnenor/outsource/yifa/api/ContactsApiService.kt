/*
 * Declares one suspend GET call that fetches the contacts category list, wrapped in BaseResponse
 * inside a Retrofit Response.
 */
package com.ralnenor.outsource.yifa.api

import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.outsource.yifa.ui.contacts.bean.ContactsCategoryBean
import retrofit2.Response
import retrofit2.http.GET

interface ContactsApiService {

    /**
     * 通讯录分类
     */
    @GET("system/txl/dh/list")
    suspend fun getContactsCategoryList(): Response<BaseResponse<List<ContactsCategoryBean>>>
}
