/*
 * Validates a password change and drives the screen through one observable ViewState. setPsd first
 * checks that the two new-password entries match, and if they differ it posts a toast without
 * calling the repository. Otherwise it marks loading and calls the repository on viewModelScope.
 * Success maps to updateSuccess plus a message; failure maps to a dialog message, with a code
 * added only for API errors.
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

class UpDatePwdViewModel(private val repo: LoginRepository) : BaseViewModel() {

    val stateLiveData = MutableLiveData(ViewState())

    fun setPsd(tvOld: CharSequence?, tvFirst: CharSequence?, tvSecond: CharSequence?) {
        // Comparison uses toString(), so a null entry becomes the text "null", and two null
        // new-password entries count as matching.
        if (tvFirst.toString() != tvSecond.toString()) {
            stateLiveData.update {
                ViewState(
                    toastMsg = ResUtils.getString(R.string.login_psd_input_different)
                )
            }
            return
        }

        viewModelScope.launch {
            // Each update builds a fresh ViewState with defaults, so isLoading drops back to false
            // when a result state replaces this one.
            stateLiveData.update { ViewState(isLoading = true) }

            when (val results = repo.updateUserPwd(tvOld.toString(), tvFirst.toString())) {
                is Results.Success -> {
                    stateLiveData.update {
                        ViewState(
                            updateSuccess = true,
                            toastMsg = results.msg
                        )
                    }
                }

                is Results.Failure -> {
                    val error = results.error
                    // Only API errors supply a code for the dialog; any other failure shows just
                    // its message.
                    if (error is NetException.Api) {
                        stateLiveData.update {
                            ViewState(
                                dialogMsg = error.message,
                                dialogMsgCode = error.code
                            )
                        }
                    } else {
                        stateLiveData.update {
                            ViewState(
                                dialogMsg = results.error.message
                            )
                        }
                    }
                }
            }
        }
    }

    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,
        val updateSuccess: Boolean = false
    )

}
