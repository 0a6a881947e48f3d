/*
 * Checks that two password entries match and, if they do, either sets a password or resets one by
 * phone number through the login repository, reporting each step as a ViewState. setPsd is the
 * single entry point: it posts a loading state, awaits the repository call inside viewModelScope,
 * then posts a success or failure state. Each post replaces the whole state, so any field not
 * named in the new ViewState falls back to its default, and isLoading returns to false once a
 * result is posted.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import kotlinx.coroutines.launch

/**
 * The repository calls are expected to return either Results.Success or Results.Failure, and both
 * cases are handled below.
 */
class ForgetAndSetViewModel(
    private val repo: LoginRepository
) : BaseViewModel() {

    /**
     * Starts as a default ViewState: not loading, no messages, setPwdSuccess false.
     */
    val stateLiveData = MutableLiveData(ViewState())
    //1、设置密码；2、忘记密码，短信重置密码

    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,
        val setPwdSuccess: Boolean = false
    )

    /**
     * When isFirst is true the set-password path runs, otherwise the SMS reset path runs; because
     * it defaults to false, callers that omit it reset by phoneNumber.
     */
    fun setPsd(tvFirst: CharSequence?, tvSecond: CharSequence?, isFirst: Boolean = false, phoneNumber: CharSequence?, code: CharSequence?) {

        // Both entries are compared through toString, so a null becomes the text "null"; two null
        // entries therefore count as equal and reach the repository.
        if (tvFirst.toString() != tvSecond.toString()) {
            stateLiveData.requireValue()
            // On a mismatch only a toast is posted and no network call is made.
            stateLiveData.postValue(
                ViewState(
                    toastMsg = ResUtils.getString(R.string.login_psd_input_different)
                )
            )
        } else {
            if (isFirst) {
                viewModelScope.launch {

                    stateLiveData.requireValue()
                    stateLiveData.postValue(
                        ViewState(
                            isLoading = true
                        )
                    )
                    // The second entry is passed first and the first entry second; the check above
                    // made them equal, so both arguments carry the same text.
                    when (val res = repo.systemUserSetPwd(tvSecond.toString(), tvFirst.toString())) {
                        is Results.Success -> {
                            stateLiveData.requireValue()
                            stateLiveData.postValue(
                                ViewState(
                                    toastMsg = res.msg,
                                    setPwdSuccess = true
                                )
                            )
                        }
                        is Results.Failure -> {
                            stateLiveData.requireValue()
                            stateLiveData.postValue(
                                if (res.error is NetException.Api) {
                                    ViewState(
                                        dialogMsg = res.error.message,
                                        dialogMsgCode = res.error.code
                                    )
                                } else {
                                    ViewState(
                                        toastMsg = res.error.message
                                    )
                                }
                            )
                        }
                    }
                }
            } else {

                viewModelScope.launch {

                    stateLiveData.requireValue()
                    stateLiveData.postValue(
                        ViewState(
                            isLoading = true
                        )
                    )
                    // The reset identifies the account by phoneNumber and sends the first entry's
                    // text.
                    when (val res = repo.systemUserResetPwd(phoneNumber.toString(), tvFirst.toString())) {
                        is Results.Success -> {
                            stateLiveData.requireValue()
                            stateLiveData.postValue(
                                ViewState(
                                    toastMsg = res.msg,
                                    setPwdSuccess = true
                                )
                            )
                        }
                        is Results.Failure -> {
                            stateLiveData.requireValue()
                            stateLiveData.postValue(
                                if (res.error is NetException.Api) {
                                    ViewState(
                                        dialogMsg = res.error.message,
                                        dialogMsgCode = res.error.code
                                    )
                                } else {
                                    ViewState(
                                        toastMsg = res.error.message
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
