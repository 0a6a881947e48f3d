/*
 * Validates an 18-digit ID card number locally, then asks the repository for the phone number
 * registered to it and publishes each step through stateLiveData. Every post replaces the whole
 * ViewState rather than merging fields: a loading state comes first, then a non-loading state
 * carrying either a toast message or the phone number.
 */
package com.ralnenor.outsource.yifa.ui.login.retrieve

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import kotlinx.coroutines.launch

class RetrieveViewModel(private val repo: LoginRepository) : BaseViewModel() {
    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData(ViewState())

    fun retrievePhoneNumberByIDNumber(idNumber: CharSequence?) {
        // Blank or malformed input stops here without a repository call, and the message travels
        // in toastMsg, the constructor's second argument.
        if (idNumber.isNullOrBlank() || !RegexUtils.isIDCard18(idNumber)) {
            postState(
                ViewState(
                    false, ResUtils.getString(R.string.identification_number_local_check_fail), null, null
                )
            )
            return
        }

        viewModelScope.launch {
            postState(ViewState(true))
            val results = repo.retrievePhoneNumber(idNumber.toString())
            when (results) {
                is Results.Failure -> {
                    postState(ViewState(false, toastMsg = results.error.message))
                }
                is Results.Success -> {
                    postState(ViewState(false, phoneNumber = results.data.toString()))
                }
            }
        }
    }

    // Posts a new state; the live data is expected to always hold a value.
    private fun postState(state: ViewState) {
        // This throws only if something sets the value to null, since the field starts as
        // ViewState().
        stateLiveData.value
            ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
        stateLiveData.postValue(state)
    }

    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val phoneNumber: String? = null
    )
}
