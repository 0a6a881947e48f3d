/*
 * Describes a mall and its stalls as Gson reads them from JSON. Most fields use the snake_case
 * keys given in @SerializedName, while msgCount keeps its own property name as the key at both
 * levels.
 */
package com.ralnenor.outsource.yifa.ui.home.bean

import com.google.gson.annotations.SerializedName

/**
 * stalls is nullable, so code that reads it must handle null as well as an empty list.
 */
data class MallBean(
    /**
     * 商场编号
     */
    @SerializedName("sc_xh")
    val mallId: String,
    /**
     * 商场名称
     */
    @SerializedName("sc_name")
    val mallName: String = "",
    /**
     * 商场图标
     */
    @SerializedName("sc_icon")
    val mallIcon: String = "",
    /**
     * 新消息数
     */
    val msgCount: Int = 0,
    /**
     * 登录商场的网址
     */
    @SerializedName("login_url")
    val loginCheckUrl: String = "",
    /**
     * 档口列表
     */
    val stalls: List<StallBean>? = null
) {
    /**
     * One stall inside a mall, with its own message count and login URL separate from the mall's.
     */
    data class StallBean(
        /**
         * 经营户号
         */
        @SerializedName("jyh_xh")
        val businessNumber: String = "",
        /**
         * 档口名称
         */
        @SerializedName("dpxx_name")
        val stallName: String = "",
        /**
         * 摊位号码
         */
        @SerializedName("twh")
        val stallNumber: String = "",
        /**
         * 新消息数
         */
        val msgCount: Int = 0,
        /**
         * 登录商场的网址
         */
        @SerializedName("login_url")
        val loginCheckUrl: String = ""
    )
}
