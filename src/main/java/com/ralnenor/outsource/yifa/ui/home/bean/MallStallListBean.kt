/*
 * Wraps the mall list under key sc_list together with the user token from key TK.
 */
package com.ralnenor.outsource.yifa.ui.home.bean

import com.google.gson.annotations.SerializedName

data class MallStallListBean(
    @SerializedName("sc_list")
    val malls: List<MallBean>? = null,
    @SerializedName("TK")
    val userToken:String = ""
)
