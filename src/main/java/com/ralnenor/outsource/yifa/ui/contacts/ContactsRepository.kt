/*
 * Fetches the contacts category list from the API service and runs the call through
 * processApiResponse, which hands the outcome back as a Results value.
 */
package com.ralnenor.outsource.yifa.ui.contacts

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.api.ContactsApiService
import com.ralnenor.outsource.yifa.ui.contacts.bean.ContactsCategoryBean

class ContactsRepository(
    private val apiService: ContactsApiService
) {

    //通讯录-分组列表
    suspend fun getContactsCategoryList(): Results<List<ContactsCategoryBean>> =
        processApiResponse { apiService.getContactsCategoryList() }

}
