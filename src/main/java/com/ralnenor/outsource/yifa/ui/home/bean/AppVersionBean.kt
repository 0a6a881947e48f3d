/*
 * Holds one app version's name, code, notes, download link and force-upgrade flag.
 */
package com.ralnenor.outsource.yifa.ui.home.bean

import com.blankj.utilcode.util.AppUtils

/**
 * 版本信息
 */
data class AppVersionBean(
    val versionName: String,
    val versionCode: Int,
    val versionDesc: String? = null,
    val downloadUrl: String? = null,
    val forceUpgrade: Boolean = false
) {
    companion object {
        /**
         * Read once from the installed app via AppUtils, with no download link and forceUpgrade
         * left false.
         */
        val CURRENT = AppVersionBean(
            versionName = AppUtils.getAppVersionName(),
            versionCode = AppUtils.getAppVersionCode(),
            versionDesc = "暂无更新说明"
        )
    }
}
