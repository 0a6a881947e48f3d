/*
 * Bridges requests from the web page to YifaWebRepository and reports the results through
 * LiveData. createIMTeam and updateSign each run one repository call in viewModelScope. Each posts
 * a loading ViewState first, then a result or error ViewState. Every post builds a fresh
 * ViewState, so fields not named fall back to their defaults instead of keeping earlier values.
 * startCountdown4VerificationCode drives a separate Int LiveData that ticks down once per second.
 */
package com.ralnenor.outsource.yifa.ui.web

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.blankj.utilcode.util.GsonUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.web.bean.IMTeamBean

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

class YifaWebViewModel(private val repo: YifaWebRepository) : BaseViewModel() {

    companion object {
        const val COUNTDOWN_SECONDS = 30
    }

    /**
     * Starts with the all-default ViewState: not loading, with no toast, no team info and no sign
     * result.
     */
    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData<ViewState>(ViewState())
    val verificationCodeTipsLiveData: MutableLiveData<Int> =
        MutableLiveData(-2)


    fun createIMTeam(json: String) {

        // When parsing yields null, the whole request is skipped and no loading state is posted.
        val bean: IMTeamBean? = GsonUtils.fromJson<IMTeamBean>(json, IMTeamBean::class.java)
        bean?.let {
            viewModelScope.launch {
                stateLiveData.checkNullValue()
                stateLiveData.postValue(ViewState(isLoading = true))

                val results = repo.createIMTeam(it)
                if (results is Results.Success) {
                    stateLiveData.checkNullValue()
                    stateLiveData.postValue(
                        ViewState(
                            isLoading = false,
                            imTeamInfo = results.data.tid to it.data
                        )
                    )
                } else if (results is Results.Failure) {
                    stateLiveData.checkNullValue()
                    stateLiveData.postValue(
                        ViewState(
                            isLoading = false,
                            toastMsg = results.error.message
                        )
                    )
                }
            }
        }
    }

    fun updateSign(signId:Int){
        // Every value except userId is sent as a string, and isSign is always "1".
        val requestBodyJSON = JSONObject()
        requestBodyJSON.put("isSign", "1")
        requestBodyJSON.put("userType", GlobalData.loginRole.toString())
        requestBodyJSON.put("signIds", signId.toString())
        requestBodyJSON.put("userId", GlobalData.userInfo.userId)

        viewModelScope.launch {
            stateLiveData.checkNullValue()
            stateLiveData.postValue(ViewState(isLoading = true))
            val results = repo.updateSign(requestBodyJSON.toString())
            if (results is Results.Success) {
                stateLiveData.checkNullValue()
                stateLiveData.postValue(
                    ViewState(
                        isLoading = false,
                        sign = true
                    )
                )
            } else if (results is Results.Failure) {
                stateLiveData.checkNullValue()
                stateLiveData.postValue(
                    ViewState(
                        isLoading = false,
                        toastMsg = results.error.message
                    )
                )
            }
        }
    }


    /**
     * With s = 30 (COUNTDOWN_SECONDS), the LiveData gets 30 at once, 29 after one second, and 0
     * after thirty seconds. A second call made while one is running starts another loop on the
     * same LiveData.
     */
    fun startCountdown4VerificationCode(s: Int) {
        viewModelScope.launch {
            verificationCodeTipsLiveData.checkNullValue()
            verificationCodeTipsLiveData.postValue(s)
            // Decrement the remaining seconds once per second
            for (index in 0 until s) {
                delay(1000)
                // Each tick reads back the value currently held and subtracts one, so the posted
                // number does not come from index.
                verificationCodeTipsLiveData.postValue(verificationCodeTipsLiveData.checkNullValue() - 1)
            }
        }
    }

    /**
     * sign is set to true only by a successful updateSign, and imTeamInfo only by a successful
     * createIMTeam.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val imTeamInfo: Pair<String, String?>? = null, // IM返回的群id，医法返回的群名称
        val sign: Boolean? = null
    )
}
