/*
 * Shows the current version name and description, taken from GlobalData.versionBean, below a title
 * bar whose back action leaves the screen.
 */
package com.ralnenor.outsource.yifa.ui.mine

import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import kotlinx.android.synthetic.main.mine_version_activity.*

/** 版本信息详情界面 **/
class MineVersionActivity : BaseActivity() {
    override val layoutResId = R.layout.mine_version_activity

    override fun binds() {
        titleViewId.setTitle(R.string.mine_version_info)
        titleViewId.setOnTitleBarListener({ onBackPressedSupport() })

        // The version name is formatted into the tips string resource.
        tvMineVersionInfoName.text = ResUtils.getString(R.string.version_info_name_tips, GlobalData.versionBean.versionName)
        // A null versionDesc falls back to the empty-description tip string.
        tvMineVersionInfoDesc.text = GlobalData.versionBean.versionDesc ?: ResUtils.getString(R.string.version_info_desc_empty_tips)
    }
}
