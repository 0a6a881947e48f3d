package com.ralnenor.outsource.yifa.ui.login.bean

import com.google.gson.annotations.SerializedName

/**
 * 授权令牌
 */
data class AuthToken(

    /**
     * 访问令牌
     */
    @SerializedName("access_token")
    val accessToken: String,

    /**
     * 刷新令牌
     */
    @SerializedName("refresh_token")
    val refreshToken: String,

    /**
     * 初始密码
     */
    @SerializedName("init_password")
    val initPassword: String
)
