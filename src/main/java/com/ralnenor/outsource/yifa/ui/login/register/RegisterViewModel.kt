/*
 * Checks registration input and, if every check passes, sends the register request in the view
 * model's coroutine scope. The name, the 18-digit ID card number and the mobile number are checked
 * in that order, and the first failure posts a toast and stops. Each result is posted to one
 * LiveData as a brand-new ViewState, so fields from earlier states, such as loading or dialog
 * text, are cleared and never merged.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import kotlinx.coroutines.launch

class RegisterViewModel(private val repo: LoginRepository) : BaseViewModel() {

    /**
     * Every field defaults to false or null, so a posted state holds only what its constructor
     * call sets.
     */
    data class ViewState(
        /**
         * Loading框
         */
        val isLoading: Boolean = false,
        /**
         * 通用的提示文本
         */
        val toastMsg: String? = null,
        /**
         * 提示窗进行告警
         */
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,
        val phoneNumber: String? = null
    )

    // 默认状态 || 初始化
    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData(ViewState())


    /**
     *  注册主动请求
     */
    fun registerGo(
        username: CharSequence?,
        idNumber: CharSequence?,
        phoneNumber: CharSequence?,
        code: CharSequence?
    ) {
        if (username.isNullOrBlank()) {
            // 状态必须已有值，否则抛出异常；新状态不继承旧状态的字段
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(toastMsg =
                ResUtils.getString(com.ralnenor.outsource.yifa.R.string.username_local_check_fail))
            )
            return
        }

        /**
         * A null or blank ID number fails here before the regex runs, and any other value must
         * match the library's 18-digit ID card pattern.
         */
        if (idNumber.isNullOrBlank() || !RegexUtils.isIDCard18(idNumber)){
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(toastMsg =
                ResUtils.getString(com.ralnenor.outsource.yifa.R.string.identification_number_full_local_check_fail))
            )
            return
        }

        /**
         * The phone number is checked with the library's simple mobile pattern.
         */
        if (phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)) {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(toastMsg =
                ResUtils.getString(com.ralnenor.outsource.yifa.R.string.phone_number_local_check_fail))
            )
            return
        }


        /**
         * The request runs in viewModelScope, so it is cancelled when the view model is cleared.
         */
        viewModelScope.launch {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            // postValue hands the state to the main thread later, so reading the value right after
            // this may still return the older state.
            stateLiveData.postValue(
                ViewState(isLoading = true)
            )
            // Only the name, ID number and phone number are sent to the repository.
            when (val result = repo.systemUserRegister(username.toString(),idNumber.toString(),phoneNumber.toString())) {
                is Results.Success -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    // A success clears loading and keeps only the phone number that was
                    // registered.
                    stateLiveData.postValue(
                        ViewState(phoneNumber = phoneNumber.toString())
                    )
                }
                is Results.Failure -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    val error = result.error
                    // An API error posts the server's message together with its code, while any
                    // other failure posts only its message with no code.
                    stateLiveData.postValue(
                        if (error is NetException.Api) {
                            ViewState(
                                // 后台返回的错误提示信息
                                dialogMsg = error.message,
                                dialogMsgCode = error.code
                            )
                        } else {
                            ViewState(
                                dialogMsg = result.error.message
                            )
                        }
                    )
                }
            }
        }
    }

}
