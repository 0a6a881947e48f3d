/*
 * Decides at launch whether to auto-login by checking for a stored auth token and, if one exists,
 * fetching the user's info through LoginRepository. Two LiveData streams carry the outcome to the
 * UI: one says whether auto-login is attempted and whether it succeeded, the other holds a loading
 * flag and an optional toast message. The check runs once in init, and every update is posted, so
 * it reaches observers later on the main thread.
 */
package com.ralnenor.outsource.yifa.ui.launcher

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import com.ralnenor.outsource.yifa.utils.resetLocalUserData
import kotlinx.coroutines.launch

class LauncherViewModel(
    private val repo: LoginRepository
) : BaseViewModel() {

    data class AutoLoginData(val autoLogin: Boolean = true, val loginSuccess: Boolean = false)

    /**
     * Starts with autoLogin true, so until the init post lands the screen treats the launch as an
     * auto-login attempt.
     */
    private val autoLoginLiveData = MutableLiveData(AutoLoginData())

    fun getAutoLoginLiveData(): MutableLiveData<AutoLoginData> {
        return autoLoginLiveData
    }

    data class ViewState(val isLoading: Boolean = false, val toastMsg: String? = null)

    private val stateLiveData = MutableLiveData(ViewState())

    fun getStateLiveData(): MutableLiveData<ViewState> {
        return stateLiveData
    }

    init {
        // A non-empty token means a saved session exists, and only then is the user-info request
        // made.
        if (GlobalData.currentAuthToken.isNotEmpty()) {
            (autoLoginLiveData.value
                ?: throw NullPointerException("MutableLiveData<${AutoLoginData::class.java}> not contain value.")).let {
                autoLoginLiveData.postValue(it.copy(autoLogin = true, loginSuccess = false))
            }

            // 获取userInfo
            getUserInfo()

        } else {
            (autoLoginLiveData.value
                ?: throw NullPointerException("MutableLiveData<${AutoLoginData::class.java}> not contain value.")).let {
                autoLoginLiveData.postValue(it.copy(autoLogin = false, loginSuccess = false))
            }
        }
    }

    /**
     * 获取UserInfo
     */
    private fun getUserInfo() {
        viewModelScope.launch {
            (stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")).let {
                // Marks loading before the request so the UI can show progress while
                // repo.getUserInfo suspends.
                stateLiveData.postValue(it.copy(isLoading = true, toastMsg = null))
            }
            val result = repo.getUserInfo()

            if (result is Results.Success) {
                // The user info is stored globally before loginSuccess is posted, so observers
                // reacting to success can already read it.
                GlobalData.userInfo = result.data

                (autoLoginLiveData.value
                    ?: throw NullPointerException("MutableLiveData<${AutoLoginData::class.java}> not contain value.")).let {
                    autoLoginLiveData.postValue(it.copy(autoLogin = true, loginSuccess = true))
                }

                (stateLiveData.value
                    ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")).let {
                    stateLiveData.postValue(it.copy(isLoading = false, toastMsg = null))
                }
            } else if (result is Results.Failure) {
                // The role cards show again, and the error text is shown.
                resetLocalUserData()
                // Built fresh rather than copied, so loginSuccess takes its default false along
                // with autoLogin false.
                autoLoginLiveData.postValue(AutoLoginData(autoLogin = false))

                // showToast
                (stateLiveData.value
                    ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")).let {
                    // The failure's message becomes the toast. A result that is neither Success
                    // nor Failure posts nothing here, so isLoading stays true.
                    stateLiveData.postValue(it.copy(isLoading = false, toastMsg = result.error.message))
                }
            }
        }
    }
}
