/*
 * Drives the system-message screen: each public method launches a coroutine in viewModelScope that
 * calls one MessageRepository operation and publishes the outcome through stateLiveData. Every
 * call first emits a loading state, then replaces it with a new ViewState holding the fetched
 * list, a default success state, or a toast from the failure's error. Each emitted ViewState is
 * built from defaults, so fields from earlier states, such as a loaded list, are not carried
 * forward.
 */
package com.ralnenor.outsource.yifa.ui.message.system

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.message.MessageRepository
import com.ralnenor.outsource.yifa.ui.message.system.bean.MessageSystemBean
import kotlinx.coroutines.launch

class MessageSystemViewModel(private val repo: MessageRepository) : BaseViewModel() {

    /**
     * Single snapshot the screen renders; the defaults mean not loading, no toast and no list.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val data: List<MessageSystemBean>? = null
    )

    /**
     * Seeded with the default state, so the LiveData holds a value before any request runs.
     */
    val stateLiveData = MutableLiveData(ViewState())

    fun getMessageSystemClassifyList() {
        viewModelScope.launch {
            stateLiveData.setState { ViewState(isLoading = true) }

            val result = repo.getMessageSystemClassifyList()
            if (result is Results.Success) {
                // Null data leaves the list empty.
                stateLiveData.setState { ViewState(data = result.data) }
            } else if (result is Results.Failure) {
                stateLiveData.setState { ViewState(toastMsg = result.error.message) }
            }
        }
    }

    fun readMessageSystem(code: String){
        viewModelScope.launch {
            stateLiveData.setState { ViewState(isLoading = true) }

            val result = repo.readMessageSystem(code)
            if (result is Results.Success) {
                // Success carries no payload here, so the state returns to defaults, which clears
                // the loading flag and any list from an earlier state.
                stateLiveData.setState { ViewState() }
            } else if (result is Results.Failure) {
                stateLiveData.setState { ViewState(toastMsg = result.error.message) }
            }
        }
    }

    /**
     * Follows the same loading, then default-or-toast sequence as readMessageSystem; only the
     * repository call differs.
     */
    fun clearMessageSystem(code: String){
        viewModelScope.launch {
            stateLiveData.setState { ViewState(isLoading = true) }

            val result = repo.clearMessageSystem(code)
            if (result is Results.Success) {
                stateLiveData.setState { ViewState() }
            } else if (result is Results.Failure) {
                stateLiveData.setState { ViewState(toastMsg = result.error.message) }
            }
        }
    }

    fun readAllMessageSystem(){
        viewModelScope.launch {
            stateLiveData.setState { ViewState(isLoading = true) }

            val result = repo.readAllMessageSystem()
            if (result is Results.Success) {
                // Unlike the per-code actions, success here is reported with a toast text read
                // from string resources.
                stateLiveData.setState { ViewState(toastMsg = ResUtils.getString(R.string.message_clean_unread_success)) }
            } else if (result is Results.Failure) {
                stateLiveData.setState { ViewState(toastMsg = result.error.message) }
            }
        }
    }
}
