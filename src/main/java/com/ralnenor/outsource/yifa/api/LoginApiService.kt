/*
 * Declares the Retrofit calls for login, token refresh, SMS captcha, registration, password
 * setting and reset, account lookup and the user profile, each a suspend function returning a
 * Retrofit Response around BaseResponse. Request bodies are nested data classes that Gson turns
 * into JSON, with SerializedName mapping property names to the server's field names. Login and
 * refresh yield AuthToken, captcha and account lookup yield a String, the profile call yields
 * UserInfoBean, and the rest yield BaseResponse<Any>, where only the status is worth reading.
 * Nothing here enforces an order of calls.
 */
package com.ralnenor.outsource.yifa.api

import com.google.gson.annotations.SerializedName
import com.ralnenor.lib.base.net.BaseResponse
import com.ralnenor.outsource.yifa.ui.login.bean.AuthToken
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface LoginApiService {


    /**
     * 客户端登录获取token
     */
    @POST("app/token/userLoginV1")
    suspend fun appTokenUserLogin(
        @Body data: ReqBeanAppOauthToken
    ): Response<BaseResponse<AuthToken>>

    /**
     * Gson writes grantType, clientId and clientSecret as grant_type, client_id and client_secret.
     * grantType defaults to sms_code, and code and password both default to null, so a caller
     * filling only username and code sends the SMS form.
     */
    data class ReqBeanAppOauthToken(
        //用户名
        val username: String,
        //验证码
        val code: String? = null,
        //密码
        val password: String? = null,
        //授权模式
        @SerializedName("grant_type") val grantType: String = "sms_code",
        //客户端ID
        @SerializedName("client_id") val clientId: String = "web",
        //客户端密钥
        @SerializedName("client_secret") val clientSecret: String = "YOUR_CLIENT_SECRET",
        //客户端权限
        val scope: String = "server",
    )


    /**
     * 刷新用户token
     */
    @POST("app/token/user/refreshToken")
    suspend fun userRefreshToken(): Response<BaseResponse<AuthToken>>


    /**
     * 获取验证码
     */
    @POST("auth/phone/captcha")
    suspend fun authPhoneCaptcha(
        @Body body: ReqBeanAuthPhoneCaptcha
    ): Response<BaseResponse<String>>

    /**
     * The Kotlin property phoneNumber goes out as the JSON field mobile.
     */
    data class ReqBeanAuthPhoneCaptcha(
        @SerializedName("mobile") val phoneNumber: String
    )


    /**
     * 验证手机号是否存在
     */
    @GET("system/user/phone/exist")
    suspend fun systemPhoneExist(
        @Query("phone") phone: String
    ): Response<BaseResponse<Any>>


    /**
     * The response carries no typed data, so success is read from the BaseResponse status alone.
     */
    @POST("system/user/register")
    suspend fun systemUserRegister(
        @Body data: ReqBeanSystemUserRegister
    ): Response<BaseResponse<Any>>

    /**
     * Every field has a default, so unset fields are sent as empty strings and userType as 3.
     */
    data class ReqBeanSystemUserRegister(
        val userName: String = "",
        val phoneNumber: String = "",
        val idCard: String = "",
        val userType: Int = 3,
    )


    /**
     * Sends both password fields exactly as given in the PUT body.
     */
    @PUT("system/user/setPwd")
    suspend fun systemUserSetPwd(
        @Body data: ReqBeanUserSetPwd
    ): Response<BaseResponse<Any>>

    /**
     * Unset fields still serialise as empty strings rather than being left out.
     */
    data class ReqBeanUserSetPwd(
        val password: String = "",
        val confirmPassword: String = "",
    )


    @PUT("system/user/resetPwd")
    suspend fun systemUserResetPwd(
        @Body data: ReqBeanUserResetPwd
    ): Response<BaseResponse<Any>>

    /**
     * userName identifies the account whose password is replaced, and both fields default to empty
     * strings.
     */
    data class ReqBeanUserResetPwd(
        val userName: String = "",
        val password: String = "",
    )


    /**
     * 根据身份证号查找账号
     */
    @GET("system/user/find/account")
    suspend fun systemUserFindAccount(
        @Query("idCard") idNumber: String,
    ): Response<BaseResponse<String>>

    /**
     * 验证短信验证码是否正确
     */
    @GET("system/user/checkCaptchaCode")
    suspend fun systemSmsCodeValid(
        @Query("userName") userName: String,
        @Query("smsCode") smsCode: String
    ): Response<BaseResponse<Any>>


    /**
     * 用户个人信息
     */
    @GET("system/user/app/info")
    suspend fun systemUserAppInfo(): Response<BaseResponse<UserInfoBean>>


    /**
     * 修改用户密码
     */
    @PUT("system/user/profile/updatePwd")
    suspend fun systemUserProfileUpdatePwd(
        @Body data: ReqBeanUserProfileUpdatePwd
    ): Response<BaseResponse<Any>>

    /**
     * Both fields default to empty strings, so an unset value is sent as one.
     */
    data class ReqBeanUserProfileUpdatePwd(
        val oldPassword: String = "",
        val newPassword: String = ""
    )
}
