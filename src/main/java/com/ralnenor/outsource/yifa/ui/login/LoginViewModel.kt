/*
 * Drives the login screen's state. It checks phone numbers and codes locally, then calls
 * LoginRepository for phone checks, SMS codes, OAuth tokens and user info. The outcome goes out
 * through three MutableLiveData fields that the screen observes. On creation it resumes a session
 * if GlobalData already holds a token; otherwise it waits for loginGo, loginGoByPwd or
 * getVerificationCode. Each login path runs the token request, then the user-info fetch, then
 * nimLogin, writing the token, phone number and user info into GlobalData along the way.
 */
package com.ralnenor.outsource.yifa.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.nim.nimLogin
import com.ralnenor.outsource.yifa.utils.resetLocalUserData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Posts the value built from the current one; the live data must already hold a value.
 */
private inline fun <reified T> MutableLiveData<T>.updateValue(block: (T) -> T) {
    // A null value fails fast here instead of reaching block; all three live data fields below
    // start with values, so this fires only if one of them is later set to null.
    val current = value
        ?: throw NullPointerException("MutableLiveData<${T::class.java}> not contain value.")
    // postValue lets this be called from any thread, and observers receive the result on the main
    // thread.
    postValue(block(current))
}

/**
 * Each repo call is handled as either Results.Success or Results.Failure, and a Failure carries an
 * error whose message is shown to the user.
 */
class LoginViewModel(private val repo: LoginRepository) : BaseViewModel() {

    /**
     * Every update builds a fresh ViewState instead of copying the current one, so posting
     * ViewState(isLoading = true) also clears any earlier toast or dialog message.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,
        val loginSuccess: Boolean = false,
        val initPassword: String = "0",
    )

    /**
     * Tells the screen whether a saved session is being resumed (autoLogin) and, once user info
     * loads, that it succeeded and which initPassword came back.
     */
    data class AutoLoginData(
        val autoLogin: Boolean = true,
        val loginSuccess: Boolean = false,
        val initPassword: String = "0",
    )

    val stateLiveData = MutableLiveData(ViewState())
    /**
     * Seconds left before another code can be requested; 0 means no countdown has run or the last
     * one has finished.
     */
    val verificationCodeTipsLiveData = MutableLiveData(0)
    val autoLoginLiveData = MutableLiveData(AutoLoginData())

    /**
     * The default AutoLoginData already says autoLogin = true, so the else branch is what tells
     * the screen that no session exists; with a token, the user-info fetch decides the outcome.
     */
    init {
        if (GlobalData.currentAuthToken.isNotEmpty()) {
            autoLoginLiveData.updateValue { AutoLoginData(autoLogin = true) }
            getUserInfo()
        } else {
            autoLoginLiveData.updateValue { AutoLoginData(autoLogin = false) }
        }
    }

    /**
     * On success it publishes AutoLoginData(true, true, initPassword) and a default ViewState to
     * end loading; on failure it wipes local user data, reports autoLogin = false and shows the
     * error as a toast.
     */
    private fun getUserInfo() {
        viewModelScope.launch {
            stateLiveData.updateValue { ViewState(isLoading = true) }
            when (val result = repo.getUserInfo()) {
                is Results.Success -> {
                    GlobalData.userInfo = result.data
                    // nimLogin runs only after GlobalData.userInfo is set, here and in both login
                    // paths.
                    nimLogin()
                    autoLoginLiveData
                        .updateValue { AutoLoginData(true, true, result.data.initPassword) }
                    stateLiveData.updateValue { ViewState() }
                }
                is Results.Failure -> {
                    resetLocalUserData()
                    autoLoginLiveData.updateValue { AutoLoginData(autoLogin = false) }
                    stateLiveData
                        .updateValue { ViewState(toastMsg = result.error.message) }
                }
            }
        }
    }

    /**
     * An invalid or blank number posts a toast and makes no network call.
     */
    fun getVerificationCode(phoneNumber: CharSequence?) {
        if (phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)) {
            stateLiveData.updateValue {
                ViewState(toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail))
            }
            return
        }
        viewModelScope.launch {
            stateLiveData.updateValue { ViewState(isLoading = true) }
            // Any result other than Failure lets the flow go on to send the code; a Failure shows
            // its message as a dialog and stops before a code is sent.
            when (val result = repo.systemPhoneExist(phoneNumber.toString())) {
                is Results.Failure -> {
                    stateLiveData
                        .updateValue { ViewState(dialogMsg = result.error.message) }
                    return@launch
                }
                else -> Unit
            }
            // On success the loading state stays on until the countdown's first update replaces it
            // with the sent-code toast.
            when (val result = repo.getVerificationCode(phoneNumber.toString())) {
                is Results.Success -> startCountdown4VerificationCode()
                is Results.Failure -> {
                    stateLiveData
                        .updateValue { ViewState(toastMsg = result.error.message) }
                }
            }
        }
    }

    /**
     * SMS login: a token request with grant type sms_code, then a user-info fetch. The when has no
     * else, so valid input falls through to the coroutine.
     */
    fun loginGo(phoneNumber: CharSequence?, code: CharSequence?) {
        when {
            phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber) -> {
                stateLiveData.updateValue {
                    ViewState(toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail))
                }
                return
            }
            code.isNullOrBlank() -> {
                val tip = ResUtils.getString(R.string.verification_code_local_check_fail)
                stateLiveData
                    .updateValue { ViewState(toastMsg = tip) }
                return
            }
        }
        viewModelScope.launch {
            stateLiveData.updateValue { ViewState(isLoading = true) }
            // Filled from the token response, unlike loginGoByPwd, which reads it from the user
            // info.
            var initPassword = "0"
            run appOauthToken@{
                when (val result = repo.appOauthToken(
                    "sms_code", phoneNumber.toString(), code.toString()
                )) {
                    is Results.Success -> {
                        initPassword = result.data.initPassword
                        GlobalData.currentAuthToken = result.data.accessToken
                        GlobalData.loginPhoneNumber = phoneNumber.toString()
                        Unit
                    }
                    is Results.Failure -> {
                        val failure = result.error
                        stateLiveData
                            .updateValue {
                                // API errors pass their code along in dialogMsgCode so the screen
                                // can react to specific server codes; other failures show only the
                                // message.
                                if (failure is NetException.Api) {
                                    ViewState(dialogMsg = failure.message, dialogMsgCode = failure.code)
                                } else {
                                    ViewState(dialogMsg = result.error.message)
                                }
                            }
                        return@launch
                    }
                }
            }
            // Reached only after the token and phone number were stored, because the Failure
            // branch above returns from the launch.
            when (val result = repo.getUserInfo()) {
                is Results.Success -> {
                    GlobalData.userInfo = result.data
                    nimLogin()
                    stateLiveData
                        .updateValue {
                            ViewState(
                                loginSuccess = true,
                                initPassword = initPassword
                            )
                        }
                }
                is Results.Failure -> {
                    // Clearing the token means a new LoginViewModel will not try to resume this
                    // half-finished login in its init block.
                    GlobalData.currentAuthToken = ""
                    stateLiveData
                        .updateValue { ViewState(toastMsg = result.error.message) }
                }
            }
        }
    }

    /**
     * Same checks, order and error handling as loginGo, but with grant type app_password and a
     * blank-password tip.
     */
    fun loginGoByPwd(phoneNumber: CharSequence?, pwd: CharSequence?) {
        when {
            phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber) -> {
                stateLiveData.updateValue {
                    ViewState(toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail))
                }
                return
            }
            pwd.isNullOrBlank() -> {
                val tip = ResUtils.getString(R.string.login_psd_tip_hint)
                stateLiveData
                    .updateValue { ViewState(toastMsg = tip) }
                return
            }
        }
        viewModelScope.launch {
            stateLiveData.updateValue { ViewState(isLoading = true) }
            run appOauthToken@{
                when (val result = repo.appOauthTokenByPwd(
                    "app_password", phoneNumber.toString(), pwd.toString()
                )) {
                    is Results.Success -> {
                        GlobalData.currentAuthToken = result.data.accessToken
                        GlobalData.loginPhoneNumber = phoneNumber.toString()
                        Unit
                    }
                    is Results.Failure -> {
                        val failure = result.error
                        stateLiveData
                            .updateValue {
                                if (failure is NetException.Api) {
                                    ViewState(dialogMsg = failure.message, dialogMsgCode = failure.code)
                                } else {
                                    ViewState(dialogMsg = failure.message)
                                }
                            }
                        return@launch
                    }
                }
            }
            when (val result = repo.getUserInfo()) {
                is Results.Success -> {
                    GlobalData.userInfo = result.data
                    nimLogin()
                    stateLiveData
                        .updateValue {
                            ViewState(
                                loginSuccess = true,
                                initPassword = result.data.initPassword
                            )
                        }
                }
                is Results.Failure -> {
                    GlobalData.currentAuthToken = ""
                    stateLiveData
                        .updateValue { ViewState(toastMsg = result.error.message) }
                }
            }
        }
    }

    /**
     * Posts the sent-code toast, which also ends loading, then sets the tip to 60 and lowers it by
     * one each second: after 3 seconds it reads 57, and after 60 it reaches 0.
     */
    private fun startCountdown4VerificationCode() {
        viewModelScope.launch {
            stateLiveData.updateValue {
                ViewState(toastMsg = ResUtils.getString(R.string.verification_code_send_success))
            }
            verificationCodeTipsLiveData
                .updateValue { COUNTDOWN_SECONDS }

            // The coroutine runs in viewModelScope, so the countdown stops if the ViewModel is
            // cleared.
            repeat(COUNTDOWN_SECONDS) {
                delay(1000)
                verificationCodeTipsLiveData.updateValue { value -> value - 1 }
            }
        }
    }

    companion object {
        /**
         * Serves as both the starting tip value and the number of one-second steps, so the
         * countdown always ends at 0.
         */
        const val COUNTDOWN_SECONDS = 60
    }

}
