/*
 * Drives the home screen from repository calls and shares the user's mall and stall choice through
 * GlobalData. Construction fetches the newest app version once. loadInfo loads the mall list,
 * picks a mall and stall, and calls switchMallStall. switchMallStall stores that choice and calls
 * refreshData, which fetches banners, interrupt messages and menu apps at the same time.
 * stateLiveData carries the loading, refreshing and toast flags, and the other LiveData each carry
 * one section of the screen.
 */
package com.ralnenor.outsource.yifa.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.home.bean.BannerBean
import com.ralnenor.outsource.yifa.ui.home.bean.InterruptMessageBean
import com.ralnenor.outsource.yifa.ui.home.bean.MallBean
import com.ralnenor.outsource.yifa.ui.home.bean.MenuAppBean
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class HomeViewModel(private val repo: HomeRepository) : BaseViewModel() {

    /**
     * The current selection. Only switchMallStall writes these fields, and refreshData reads them.
     * findRecordMallStallAndSwitch has locals with the same names, and those locals hide these
     * fields.
     */
    private var selectMall: MallBean? = null
    private var selectStall: MallBean.StallBean? = null

    val stateLiveData = MutableLiveData(ViewState())
    /**
     * Starts at 0 and is replaced by the fetched versionCode when the version request succeeds.
     */
    val appVersionLiveData = MutableLiveData(0)

    init {

        // This runs once for each view model instance. A failed version request is ignored and
        // leaves GlobalData.versionBean unchanged.
        viewModelScope.launch {
            val appVersion = repo.getNewestAppVersion()
            if (appVersion is Results.Success) {
                GlobalData.versionBean = appVersion.data

                appVersionLiveData.getOrThrow()
                appVersionLiveData.postValue(appVersion.data?.versionCode)
            }
        }
    }

    val currentMallStallUILiveData: MutableLiveData<UIViewState.CurrentMallStallData> =
        MutableLiveData(UIViewState.CurrentMallStallData())
    val mallsLiveData = MutableLiveData(UIViewState.MallData())
    val bannersLiveData = MutableLiveData(UIViewState.BannerData())
    val interruptMessagesLiveData = MutableLiveData(UIViewState.InterruptMessageData())
    val menuAppsLiveData = MutableLiveData(UIViewState.MenuAppData())

    fun loadInfo() {
        viewModelScope.launch {
            stateLiveData.getOrThrow()
            // A fresh ViewState also clears any earlier toast and sets finishRefresh back to true.
            stateLiveData.postValue(ViewState(isLoading = true))

            val mallStallResultData = repo.getMallStallList()
            if (mallStallResultData is Results.Success) {
                val mallStall = mallStallResultData.data
                val malls = mallStall?.malls

                val mallData = mallsLiveData.getOrThrow()
                mallsLiveData.postValue(mallData.copy(malls = malls))

                // This leads into switchMallStall and then refreshData, so the home sections
                // reload whenever a non-empty list arrives.
                findRecordMallStallAndSwitch(malls)

                // When the response or its token is null, the token is stored as an empty string.
                GlobalData.currentUserToken = mallStall?.userToken.orEmpty()
            } else if (mallStallResultData is Results.Failure) {
                stateLiveData.getOrThrow()
                // The toast ends the loading too: a second post in this pass would replace it
                // before it is shown.
                stateLiveData.postValue(ViewState(isLoading = false, toastMsg = mallStallResultData.error.message))
                // Returning here skips the final post that clears the loading flag.
                return@launch
            }

            stateLiveData.getOrThrow()
            stateLiveData.postValue(ViewState(isLoading = false))
        }
    }

    /**
     * Selects the first mall and its first stall by default. A mall whose id matches
     * GlobalData.currentMallId wins over the default, and inside that mall a stall whose
     * businessNumber matches GlobalData.currentBusinessNumber wins. For example, with malls A(s1,
     * s2) and B(t1, t2), recorded B and t2 give B and t2, while a recorded id that matches nothing
     * gives A and s1. The loops never break, so the last match wins.
     */
    private fun findRecordMallStallAndSwitch(malls: List<MallBean>?) {
        // With no malls, nothing is selected and no refresh is started.
        if (malls.isNullOrEmpty()) {
            return
        }

        var selectMall = malls[0]
        // A null or empty stall list leaves the stall null.
        var selectStall: MallBean.StallBean? = selectMall.stalls?.run {
            if (isEmpty()) {
                null
            } else {
                get(0)
            }
        }

        val recordMallId = GlobalData.currentMallId
        // The recorded ids are used up once they are read, even when nothing matches.
        // switchMallStall writes the final choice back.
        GlobalData.currentMallId = ""
        if (recordMallId.isNotEmpty()) {
            for (m in malls) {
                if (recordMallId == m.mallId) {
                    selectMall = m
                    selectStall = m.stalls?.run {
                        if (isEmpty()) {
                            null
                        } else {
                            get(0)
                        }
                    }

                    val recordBusinessNumber = GlobalData.currentBusinessNumber
                    // The business number is cleared on the first mall match. If a second mall has
                    // the same id, it only gets its first stall.
                    GlobalData.currentBusinessNumber = ""

                    if (recordBusinessNumber.isNotEmpty()) {
                        for (stall in m.stalls.orEmpty()) {
                            if (recordBusinessNumber == stall.businessNumber) {
                                selectStall = stall
                            }
                        }
                    }
                }
            }
        }

        switchMallStall(selectMall, selectStall)
    }

    /**
     * Publishes the selection to GlobalData and to the header LiveData. With no stall, the header
     * uses the mall's name and the mall's loginCheckUrl. The fields must be set before
     * refreshData, because refreshData reads them.
     */
    fun switchMallStall(selectMall: MallBean, selectStall: MallBean.StallBean?) {
        GlobalData.currentMallId = selectMall.mallId
        GlobalData.currentBusinessNumber = selectStall?.businessNumber.orEmpty()
        GlobalData.currentStallNumber = selectStall?.stallNumber.orEmpty()

        currentMallStallUILiveData.postValue(
            currentMallStallUILiveData.getOrThrow().copy(
                mallName = selectMall.mallName,
                stallName = selectStall?.stallName ?: selectMall.mallName,
                stallNumber = selectStall?.stallNumber,
                webLoginCheckUrl = selectStall?.loginCheckUrl ?: selectMall.loginCheckUrl
            )
        )

        this.selectMall = selectMall
        this.selectStall = selectStall

        refreshData()
    }

    private fun refreshData() {
        // The mall is copied into a local so the requests below use the mall that was chosen when
        // they started.
        val mall = this.selectMall
        if (mall != null) {
            // Roles other than the manager cannot load home data without a stall. The refresh stops with
            // finishRefresh set to false and nothing is requested.
            if (GlobalData.loginRole != UserInfoBean.LOGIN_ROLE_MANAGER && selectStall == null) {
                stateLiveData.getOrThrow()
                stateLiveData.postValue(ViewState(isRefreshing = false, finishRefresh = false))
                return
            }

            viewModelScope.launch {
                stateLiveData.getOrThrow()
                stateLiveData.postValue(ViewState(isRefreshing = true))

                // The three requests run at the same time in viewModelScope. Each one posts only
                // to its own LiveData. A failure puts the error message into a copy of the current
                // state.
                val bannerJob = async {
                    val bannerListResultData =
                        repo.getBanners(GlobalData.loginRole, mall.mallId, selectStall?.businessNumber)
                    if (bannerListResultData is Results.Success) {
                        bannersLiveData.postValue(bannersLiveData.getOrThrow().copy(banners = bannerListResultData.data))
                    } else if (bannerListResultData is Results.Failure) {
                        stateLiveData.postValue(stateLiveData.getOrThrow().copy(toastMsg = bannerListResultData.error.message))
                    }
                }
                val interruptJob = async {
                    val interruptMessagesResultData =
                        repo.getInterruptMessages(mall.mallId, selectStall?.businessNumber)
                    if (interruptMessagesResultData is Results.Success) {
                        interruptMessagesLiveData.postValue(
                            interruptMessagesLiveData.getOrThrow().copy(
                                interruptMessages = interruptMessagesResultData.data
                            )
                        )
                    } else if (interruptMessagesResultData is Results.Failure) {
                        stateLiveData.postValue(stateLiveData.getOrThrow().copy(toastMsg = interruptMessagesResultData.error.message))
                    }
                }
                val menuJob = async {
                    val menuListResultData = repo.getMenuAppList(mall.mallId, selectStall?.businessNumber)
                    if (menuListResultData is Results.Success) {
                        menuAppsLiveData.postValue(menuAppsLiveData.getOrThrow().copy(menuApps = menuListResultData.data))
                    } else if (menuListResultData is Results.Failure) {
                        stateLiveData.postValue(stateLiveData.getOrThrow().copy(toastMsg = menuListResultData.error.message))
                    }
                }
                // Waits for all three requests before posting the final state.
                awaitAll(bannerJob, interruptJob, menuJob)

                stateLiveData.getOrThrow()
                // The default ViewState turns off refreshing, sets finishRefresh to true and
                // clears toastMsg.
                stateLiveData.postValue(ViewState())
            }
        } else {
            // With no mall selected, this posts the same state as the case where a stall is
            // missing.
            stateLiveData.getOrThrow()
            stateLiveData.postValue(ViewState(isRefreshing = false, finishRefresh = false))
        }
    }

    /**
     * finishRefresh defaults to true. refreshData sets it to false only when it cannot request
     * anything.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val isRefreshing: Boolean = false,
        val finishRefresh: Boolean = true
    )

    /**
     * Each holder wraps one nullable list or the header strings. Posts build a new instance with
     * copy, so every update is a new value.
     */
    object UIViewState {
        data class CurrentMallStallData(
            val mallName: String? = null,
            val stallName: String? = null,
            val stallNumber: String? = null,
            val webLoginCheckUrl: String? = null
        )

        data class MallData(
            val malls: List<MallBean>? = null
        )

        data class BannerData(
            val banners: List<BannerBean>? = null
        )

        data class InterruptMessageData(
            val interruptMessages: List<InterruptMessageBean>? = null
        )

        data class MenuAppData(
            val menuApps: List<MenuAppBean>? = null
        )
    }
}
