/*
 * Checks scanned mall and stall codes against the mall-stall list loaded from the repository. Each
 * check runs in viewModelScope, posts a loading state, loads the list, then posts one new
 * ViewState holding either a true/false result flag or an error message. Every post replaces the
 * whole state, so fields set by an earlier post fall back to their defaults.
 */
package com.ralnenor.outsource.yifa.ui.scan

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.ui.home.HomeRepository
import com.ralnenor.outsource.yifa.ui.home.bean.MallStallListBean
import kotlinx.coroutines.launch

class ScanQrModel(private val repo: HomeRepository) : BaseViewModel() {

    /**
     * Starts with a default ViewState, which is what lets postState's non-null check pass.
     */
    val stateLiveData = MutableLiveData(ViewState())
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val isRefreshing: Boolean = false,
        val finishRefresh: Boolean = true,
        val isHaveMall: Boolean? = null,
        val isHaveTwh: Boolean? = null
    )

    // Posts a fresh state; the live data must already hold a value.
    private fun postState(state: ViewState) {
        stateLiveData.value
            ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
        stateLiveData.postValue(state)
    }

    fun checkMall(mallId: String) {
        viewModelScope.launch {
            // The result states posted later leave isLoading at its default false, which ends the
            // loading state.
            postState(ViewState(isLoading = true))
            when (val results = repo.getMallStallList()) {
                is Results.Success<*> -> {
                    // A null list gives orEmpty() an empty loop, so it ends as isHaveMall = false
                    // rather than an error.
                    val data = results.data as MallStallListBean?
                    for (item in data?.malls.orEmpty()) {
                        if (item.mallId == mallId) {
                            postState(ViewState(isHaveMall = true))
                            // Returning from the coroutine stops the false result below from being
                            // posted after a match.
                            return@launch
                        }
                    }
                    postState(ViewState(isHaveMall = false))
                }

                is Results.Failure -> {
                    // On failure isHaveMall stays null, which is different from the false posted
                    // when the list loads without a match; the error is shown.
                    postState(ViewState(toastMsg = results.error.message))
                }
            }
        }
    }

    fun checkTwh(twh: String, scXh: String) {
        viewModelScope.launch {
            postState(ViewState(isLoading = true))
            when (val results = repo.getMallStallList()) {
                is Results.Success<*> -> {
                    val data = results.data as MallStallListBean?
                    for (mall in data?.malls.orEmpty()) {
                        // Only the stalls of the mall whose mallId equals scXh are searched, so a
                        // stall number found in any other mall still gives false.
                        if (mall.mallId == scXh) {
                            for (item in mall.stalls.orEmpty()) {
                                if (item.stallNumber == twh) {
                                    postState(ViewState(isHaveTwh = true))
                                    return@launch
                                }
                            }
                        }
                    }
                    postState(ViewState(isHaveTwh = false))
                }

                is Results.Failure -> {
                    // As in checkMall, a failed load shows its error, not a wrong stall.
                    postState(ViewState(toastMsg = results.error.message))
                }
            }
        }
    }
}
