/*
 * Drives the phone step of registration. Both public actions first check the number locally with
 * RegexUtils, then call LoginRepository inside viewModelScope and publish each outcome as one
 * ViewState. getVerificationCode asks whether the number is already registered before requesting a
 * code, and when the request succeeds it starts a countdown in verificationCodeTipsLiveData.
 * registerNext checks the SMS code and sets verificationSuccess when the check passes.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegisterBeforeViewModel(private val repo: LoginRepository): BaseViewModel() {

    /**
     * Observers show the toast and dialog text; dialogMsgCode is set only when registerNext fails
     * with NetException.Api.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,
        val verificationSuccess: Boolean = false,
    )

    /**
     * Every update in this class builds a new ViewState from defaults, so any field not passed
     * resets; for example, isLoading goes back to false as soon as a result is published.
     */
    val stateLiveData = MutableLiveData(ViewState())

    /**验证码提示显示*/
    val verificationCodeTipsLiveData = MutableLiveData(0)

    fun getVerificationCode(phoneNumber: CharSequence?){
        if(phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)){
            stateLiveData.update{ ViewState(toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail)) }
            return
        }
        viewModelScope.launch {
            stateLiveData.update{ ViewState(isLoading = true) }
            val existRes = repo.systemPhoneExist(phoneNumber.toString())
            // A Success here means the number already exists, so its message is shown as a dialog
            // and no code is sent; any other result carries on to the code request.
            if(existRes is Results.Success) {
                stateLiveData.update{ ViewState(dialogMsg = existRes.msg) }
                return@launch
            }
            val res = repo.getVerificationCode(phoneNumber.toString())
            if(res is Results.Success)  startCountdown4VerificationCode()
            else if(res is Results.Failure) stateLiveData.update{ ViewState(toastMsg = res.error.message) }
        }
    }

    private fun startCountdown4VerificationCode(){
        viewModelScope.launch {
            stateLiveData.update{ ViewState(toastMsg = ResUtils.getString(R.string.verification_code_send_success)) }
            // Starting from 60, the 60 repeats below each subtract one, so the tip reaches 0 after
            // about 60 seconds.
            verificationCodeTipsLiveData.update { COUNTDOWN_SECONDS }
            // Decrease the remaining seconds once per second
            repeat(COUNTDOWN_SECONDS){
                delay(1000)
                verificationCodeTipsLiveData.update { it - 1 }
            }
        }
    }

    fun registerNext(phoneNumber: CharSequence?, code: CharSequence?){
        if(phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)){
            stateLiveData.update{ ViewState(toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail)) }
            return
        }
        viewModelScope.launch{
            stateLiveData.update{ ViewState(isLoading = true) }
            val res = repo.systemSmsCodeValid(phoneNumber.toString(), code.toString())
            if(res is Results.Success) stateLiveData.update{ ViewState(toastMsg = res.msg, verificationSuccess = true) }
            else if(res is Results.Failure) stateLiveData.update{
                val error = res.error
                if(error is NetException.Api) ViewState(dialogMsg = error.message, dialogMsgCode = error.code)
                else ViewState(dialogMsg = res.error.message)
            }
        }
    }

    companion object{
        const val COUNTDOWN_SECONDS = 60
    }
}
