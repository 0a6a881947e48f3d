/*
 * Turns the custom extras JSON of a JPush notification into app navigation state. It is called
 * both when a notification is opened through JPush itself and from the vendor-channel click
 * activity. handleJPushExtrasData stores the mall id and business number in GlobalData, makes sure
 * IndexActivity exists, and posts the parsed bean for subscribers.
 */
package com.ralnenor.outsource.yifa.jpush

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import org.greenrobot.eventbus.EventBus

object JPushUtils {
    fun handleJPushExtrasData(extras: String?) {
        // Null or empty extras, or a call for which isFastClick() returns true, leave GlobalData
        // untouched and post nothing.
        if (!extras.isNullOrEmpty() && !isFastClick()) {
            val bean:JPushExtrasDataBean = GsonUtils.fromJson(
                extras,
                JPushExtrasDataBean::class.java
            )
            // Blank ids keep the previous GlobalData values rather than clearing them.
            if (!bean.jPushMallId.isNullOrEmpty()) {
                GlobalData.currentMallId = bean.jPushMallId
            }
            if (!bean.jPushBusinessNumber.isNullOrEmpty()) {
                GlobalData.currentBusinessNumber = bean.jPushBusinessNumber
            }
            // If the main screen is not in the activity stack, the app is restarted so there is a
            // screen to handle the event.
            if (!ActivityUtils.isActivityExistsInStack(IndexActivity::class.java)) {
                AppUtils.relaunchApp()
            }
            // A sticky post stays cached on the bus, so a subscriber that registers later, such as
            // after the relaunch above, still gets this bean.
            EventBus.getDefault().postSticky(bean)
        }
    }

    /**
     * 极光推送自定义数据实体类
     */
    data class JPushExtrasDataBean(
        @SerializedName("sc_xh")
        val jPushMallId: String? = null,
        @SerializedName("jyh_xh")
        val jPushBusinessNumber: String? = null,
        @SerializedName("jpushUrl")
        val jPushUrl: String? = null
    )
}
