/*
 * Shows an app-update dialog whose message and buttons are filled from GlobalData.versionBean each
 * time it is shown. Its forceUpgrade flag decides the positive button's label, whether a cancel
 * button appears, and whether a missing download link ends the app. The positive button opens the
 * download link in a browser.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.ralnenor.lib.base.ext.intent2Browser
import com.ralnenor.lib.base.ext.postRunnableDelayed
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import razerdp.basepopup.BasePopupWindow

class UpdatePopup(
    context: Context
) : BasePopupWindow(context) {

    /**
     * Outside taps and the back key cannot close the popup, so with a forced upgrade the only way
     * out is the positive button.
     */
    init {
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }

    override fun onCreateContentView(): View =
        createPopupById(R.layout.yifa_update_popup_layout)

    /**
     * Views are set up on every show, so they always reflect the versionBean held at that moment.
     */
    override fun showPopupWindow() {
        super.showPopupWindow()

        contentView.apply {
            // The fallback text is used only when versionDesc is null; an empty or blank
            // description is shown as is.
            findViewById<TextView>(R.id.tvYifaUpdatePopupMsg).text =
                GlobalData.versionBean.versionDesc
                    ?: ResUtils.getString(R.string.version_info_desc_empty_tips)

            findViewById<Button>(R.id.btnYifaUpdatePopupPositive).apply {
                visibility = View.VISIBLE
                // A forced upgrade labels the button as an update action, and an optional one
                // labels it as a plain confirm.
                text = ResUtils.getString(
                    if (GlobalData.versionBean.forceUpgrade) R.string.go_update_app
                    else R.string.confirm
                )
            }
            // Neither branch dismisses the popup, so it stays on screen after the browser opens or
            // the toast appears.
            findViewById<Button>(R.id.btnYifaUpdatePopupPositive).setOnClickListener {
                val downloadUrl = GlobalData.versionBean.downloadUrl
                if (downloadUrl.isNullOrBlank()) {
                    toast(R.string.go_update_app_error)
                    // 强制更新却无法下载时直接退出应用
                    if (GlobalData.versionBean.forceUpgrade) {
                        // With a forced upgrade and no usable link, the app exits, after a delay,
                        // instead of leaving the user stuck behind the dialog.
                        postRunnableDelayed {
                            AppUtils.exitApp()
                        }
                    }
                } else {
                    context.intent2Browser(downloadUrl)
                }
            }

            // The negative button is set up on each show so that a popup shown again after
            // forceUpgrade changes does not keep the old visibility.
            if (!GlobalData.versionBean.forceUpgrade) {
                findViewById<Button>(R.id.btnYifaUpdatePopupNegative).apply {
                    visibility = View.VISIBLE
                    text = ResUtils.getString(R.string.cancel)
                    setOnClickListener {
                        dismiss()
                    }
                }
            } else {
                findViewById<Button>(R.id.btnYifaUpdatePopupNegative).apply {
                    visibility = View.GONE
                }
            }
        }
    }

}
