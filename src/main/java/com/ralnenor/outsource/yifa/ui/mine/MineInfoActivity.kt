/*
 * Shows the user's profile, with a round avatar, user name and masked phone number, and lets them
 * change the avatar. binds sets up the title bar and the avatar click, then observes two LiveData
 * streams from MineViewModel. One stream carries loading and toast state, the other carries user
 * info. After a picture is chosen, the new avatar goes to changeUserAvatar. The screen only
 * redraws when the view model publishes new user info.
 */
package com.ralnenor.outsource.yifa.ui.mine

import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.loadImageCircle
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.utils.pictureSelectorCircle
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import kotlinx.android.synthetic.main.mine_info_activity.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MineInfoActivity : BaseActivity() {
    /**
     * The lazy container inherits the parent bindings and adds mineKodeinModule, which is where
     * the MineViewModel injected below is resolved.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(mineKodeinModule)
    }

    private val mViewModel: MineViewModel by instance()

    override val layoutResId: Int = R.layout.mine_info_activity

    override fun binds() {
        titleViewId.setTitle(R.string.mine_info_detail)
        titleViewId.setOnTitleBarListener({ onBackPressedSupport() })

        ivMineInfoDetailAvatar.setOnClickListener {
            // The picker opens only after camera permission is granted; if it is refused, a toast
            // is shown and nothing changes.
            requestCameraPermission({
                pictureSelectorCircle(onResult = {
                    mViewModel.changeUserAvatar(it)
                })
            }, {
                toast(R.string.permission_request_denied_message)
            })
        }

        // Both observers are registered here, so state and user info updates reach this screen
        // only after binds has run.
        observe(mViewModel.stateLiveData, this::onNewState)
        observe(mViewModel.userInfoLiveData, this::refreshUserInfoUI)
    }

    private fun refreshUserInfoUI(userInfo: UserInfoBean?) {
        // A null user leaves the fields as they were.
        userInfo?.let {
            ivMineInfoDetailAvatar.loadImageCircle(it.avatar)
            tvMineInfoDetailName.text = it.userName
            // The number is shown in masked form, not as the raw mobile value.
            tvMineInfoDetailPhoneNumber.text = StringFormatUtils.formatPhoneAsterisk(it.mobile)
        }
    }

    private fun onNewState(state: MineViewModel.ViewState) {
        loading(state.isLoading)
        // The toast is shown on every state update, together with the loading indicator.
        toast(state.toastMsg)
    }
}
