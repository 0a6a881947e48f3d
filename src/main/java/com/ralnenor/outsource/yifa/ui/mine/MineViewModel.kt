/*
 * Uploads a local image as the user's avatar, then saves the returned remote URL through the
 * repository and into the shared user info. changeUserAvatar checks the file, runs both steps in
 * viewModelScope, and reports progress or errors through stateLiveData as a loading flag or toast
 * message. userInfoLiveData starts from GlobalData.userInfo and is republished only after both
 * steps succeed.
 */
package com.ralnenor.outsource.yifa.ui.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.FileUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.utils.FileUploadUtil
import kotlinx.coroutines.launch

class MineViewModel(
    private val repo: MineRepository
) : BaseViewModel() {

    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null
    )

    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData(ViewState())

    /** 用户信息：打开时为当前用户，头像更换成功后更新 */
    val userInfoLiveData: MutableLiveData<UserInfoBean> = MutableLiveData(GlobalData.userInfo)

    /**
     * 更换用户头像图片，图片本地文件路径，[filePath]
     */
    fun changeUserAvatar(filePath: String) {
        val avatarFile = FileUtils.getFileByPath(filePath)
        /**
         * Returns silently if the path is not an existing file, so no loading state is ever shown.
         */
        if (!FileUtils.isFile(avatarFile)) return

        viewModelScope.launch {
            // Each post replaces the whole state, so loading stays true until a branch below posts
            // a fresh ViewState.
            stateLiveData.postValueNotNull { ViewState(isLoading = true) }

            when (val uploadResults = FileUploadUtil.uploadImageFile(avatarFile)) {
                is Results.Success -> {

                    // 把网络图片地址保存到用户信息
                    val remoteUrl = uploadResults.data
                    // The URL is saved only after the upload succeeds; a failure at either step
                    // ends loading and shows that error's message.
                    when (val changeResult = repo.changeUserAvatar(remoteUrl)) {
                        is Results.Success -> {
                            // The shared global copy is updated first, so the posted value and
                            // GlobalData agree on the new avatar.
                            GlobalData.userInfo = GlobalData.userInfo.copy(avatar = remoteUrl)
                            userInfoLiveData.postValue(GlobalData.userInfo)
                            stateLiveData.postValueNotNull { ViewState() }
                        }

                        is Results.Failure ->
                            stateLiveData.postValueNotNull { ViewState(toastMsg = changeResult.error.message) }
                    }
                }

                is Results.Failure ->
                    stateLiveData.postValueNotNull { ViewState(toastMsg = uploadResults.error.message) }
            }
        }
    }

    // Requires a current value, then posts the state built from it
    private inline fun <reified T> MutableLiveData<T>.postValueNotNull(block: (T) -> T) {
        // Throws if the LiveData holds null; stateLiveData starts with a ViewState, so it has a
        // value.
        val current = this.value
            ?: throw NullPointerException("MutableLiveData<${T::class.java}> not contain value.")
        postValue(block(current))
    }
}
