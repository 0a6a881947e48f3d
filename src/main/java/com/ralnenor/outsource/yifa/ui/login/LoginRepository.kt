/*
 * Wraps the account and login calls of LoginApiService as suspend functions. Each method either
 * builds a LoginApiService request bean from its arguments or passes them as plain parameters. It
 * then runs the service call inside processApiResponse and returns the Results that call yields.
 * The injected service is the only state, and no method here relies on another having run first.
 */
package com.ralnenor.outsource.yifa.ui.login

import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.outsource.yifa.api.LoginApiService
import com.ralnenor.outsource.yifa.ui.login.bean.AuthToken
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean

class LoginRepository(private val loginApiService: LoginApiService) {

    /**
     * 用户注册、设置密码
     */
    suspend fun systemUserRegister(username: String, idNumber: String, phoneNumber: String): Results<out Any> =
        processApiResponse {
            // The function takes username, idNumber and phoneNumber in that order, but named
            // arguments map them to the bean's fields, so idNumber always lands in idCard whatever
            // the bean's own field order.
            loginApiService.systemUserRegister(
                LoginApiService.ReqBeanSystemUserRegister(
                    userName = username, //默认账户名称
                    phoneNumber = phoneNumber, //用户手机号码
                    idCard = idNumber, //身份证号
                )
            )
        }

    /**
     * 用户登录
     */
    suspend fun appOauthToken(
        grantType: String,
        username: String,
        code: String? = null,
    ): Results<AuthToken> = processApiResponse {
        // Same endpoint as appOauthTokenByPwd; only the code is set here, not the password.
        loginApiService.appTokenUserLogin(
            LoginApiService.ReqBeanAppOauthToken(
                username = username,
                code = code,
                grantType = grantType,
            )
        )
    }

    /**
     * 用户登录
     */
    suspend fun appOauthTokenByPwd(
        grantType: String,
        username: String,
        pwd: String? = null,
    ): Results<AuthToken> = processApiResponse {
        // Only the password is passed and the code is left out, so this method and appOauthToken
        // differ only in which credential reaches appTokenUserLogin. Because pwd defaults to null,
        // a call without it sends just the username and grant type.
        loginApiService.appTokenUserLogin(
            LoginApiService.ReqBeanAppOauthToken(
                username = username,
                password = pwd,
                grantType = grantType,
            )
        )
    }

    /**
     * 获取手机验证码
     */
    suspend fun getVerificationCode(phoneNumber: String): Results<out Any> = processApiResponse {
        loginApiService.authPhoneCaptcha(
            LoginApiService.ReqBeanAuthPhoneCaptcha(phoneNumber = phoneNumber)
        )
    }

    /**
     * 找回手机号
     */
    suspend fun retrievePhoneNumber(idNumber: String): Results<out Any> = processApiResponse {
        // The ID number is passed as a direct argument rather than wrapped in a request bean,
        // unlike the register call.
        loginApiService.systemUserFindAccount(
            idNumber = idNumber
        )
    }

    /**
     * 用户详情
     */
    suspend fun getUserInfo(): Results<UserInfoBean> = processApiResponse {
        // Takes no input, and its result is typed as UserInfoBean rather than out Any, so callers
        // get the user fields directly.
        loginApiService.systemUserAppInfo()
    }

    /**
     * 修改密码
     */
    suspend fun updateUserPwd(oldPassword: String, password: String): Results<out Any> =
        processApiResponse {
            // The parameter named password is sent as newPassword, next to the old one.
            loginApiService.systemUserProfileUpdatePwd(
                LoginApiService.ReqBeanUserProfileUpdatePwd(
                    oldPassword = oldPassword,
                    newPassword = password,
                )
            )
        }

    /**
     * 设置新密码
     */
    suspend fun systemUserSetPwd(password: String, confirmPassword: String): Results<out Any> =
        processApiResponse {
            // These arguments are positional, so their order must match the ReqBeanUserSetPwd
            // constructor; swapping them would send the confirmation as the password.
            loginApiService.systemUserSetPwd(
                LoginApiService.ReqBeanUserSetPwd(
                    password,
                    confirmPassword
                )
            )
        }

    /**
     * 重置密码
     */
    suspend fun systemUserResetPwd(userName: String, password: String): Results<out Any> =
        processApiResponse {
            // Unlike updateUserPwd, no old password is sent; the account is named only by
            // userName.
            loginApiService.systemUserResetPwd(
                LoginApiService.ReqBeanUserResetPwd(
                    userName = userName,
                    password = password,
                )
            )
        }

    /**
     * 验证码校验
     */
    suspend fun systemSmsCodeValid(userName: String, smsCode: String): Results<out Any> =
        processApiResponse {
            // User name and SMS code go as plain parameters, not in a request bean.
            loginApiService.systemSmsCodeValid(
                userName = userName,
                smsCode = smsCode,
            )
        }

    /**
     * 判断手机号是否存在
     */
    suspend fun systemPhoneExist(phone: String): Results<out Any> = processApiResponse {
        loginApiService.systemPhoneExist(
            phone = phone,
        )
    }
}
