/*
 * Parses a JSON share payload and shares its images and text through WXShareMultiImageHelper.
 * Control runs from the storage-permission request, to a bottom popup that picks the target, to
 * downloading the images, and then to the helper. The popup reports its choice as one of three
 * private int codes. Sharing to moments first needs the helper's service turned on; if it is off,
 * the user is asked to enable it before the share goes ahead.
 */
package com.ralnenor.outsource.yifa.utils

import android.app.Activity
import android.view.Gravity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.ralnenor.lib.base.ext.requestStoragePermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.downloadImages
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.sch.share.Options
import com.sch.share.WXShareMultiImageHelper
import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig

private const val SHARE_WECHAT = 0
private const val SHARE_MOMENTS = 1
private const val SHARE_CANCEL = -1

fun Activity.showShare(json: String) {
    val bean = GsonUtils.fromJson(json, ShareBean::class.java)
    // A payload that parses to null is ignored without any popup or toast.
    if (bean != null) {
        requestStoragePermission(
            {
                showSharePopup(this) { shareType ->
                    downloadImages(this, bean.images) { images ->
                        val iconBitmaps = images.map { ImageUtils.getBitmap(it) }.toTypedArray()
                        when(shareType) {
                            SHARE_WECHAT -> {
                                WXShareMultiImageHelper.shareToSession(this, iconBitmaps, bean.text)
                            }
                            SHARE_MOMENTS -> {
                                if (WXShareMultiImageHelper.isServiceEnabled(this)) {
                                    val options = Options()
                                    options.text = bean.text
                                    WXShareMultiImageHelper.shareToTimeline(this, iconBitmaps, options)
                                } else {
                                    // Ask the user to turn on the auto-fill service before sharing
                                    runOnUiThread {
                                        // The dialog is posted with runOnUiThread because this
                                        // runs inside the download callback. The share starts only
                                        // after the user taps Open and openService reports back,
                                        // and its autoFill result goes into the options.
                                        showYifaMsgDialog(ResUtils.getString(R.string.share_open_auto_moment_tips), ResUtils.getString(R.string.open), {
                                            WXShareMultiImageHelper.openService(this) { autoFill ->
                                                val options = Options()
                                                options.text = bean.text
                                                options.autoFill = autoFill
                                                WXShareMultiImageHelper.shareToTimeline(this, iconBitmaps, options)
                                            }
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            },
            {
                toast(R.string.permission_request_denied_message)
            }
        )
    }
}

private fun showSharePopup(activity: Activity, callback: (Int) -> Unit) {
    // Posted to the UI thread so the popup can be shown from the permission callback; each item
    // hands one share code to the callback.
    activity.runOnUiThread {
        QuickPopupBuilder.with(activity)
            .contentView(R.layout.share_popup_layout)
            .config(QuickPopupConfig().withClick(R.id.tvSharePopupWeChat, {
                callback.invoke(SHARE_WECHAT)
            }, true).withClick(R.id.tvSharePopupMoments, {
                callback.invoke(SHARE_MOMENTS)
            }, true).withClick(R.id.tvSharePopupCancel, {
                callback.invoke(SHARE_CANCEL)
            }, true).gravity(Gravity.BOTTOM))
            .show()
    }
}
