/*
 * Loads the contacts category list from the repository in the view model's coroutine scope and
 * publishes progress, data or an error message through one LiveData of immutable ViewState
 * snapshots. Each call posts a loading state first, then replaces it with a new state holding
 * either the list or the failure message, so earlier data or messages are not carried over.
 */
package com.ralnenor.outsource.yifa.ui.contacts

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.ui.contacts.bean.ContactsCategoryBean
import kotlinx.coroutines.launch

class ContactsViewModel(private val repo: ContactsRepository) : BaseViewModel() {

    /**
     * Seeded with a default ViewState, so the null checks before each post pass unless the value
     * is later set to null.
     */
    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData<ViewState>(ViewState())

    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val data: List<ContactsCategoryBean>? = null,
    )

    fun getContactsCategoryList() {
        viewModelScope.launch {
            // A current state must exist before a new one is posted
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(ViewState(isLoading = true))
            when (val results: Results<List<ContactsCategoryBean>> = repo.getContactsCategoryList()) {
                is Results.Success -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    stateLiveData.postValue(ViewState(isLoading = false, data = results.data))
                }
                is Results.Failure -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    stateLiveData.postValue(ViewState(isLoading = false, toastMsg = results.error.message))
                }
            }
        }
    }
}
