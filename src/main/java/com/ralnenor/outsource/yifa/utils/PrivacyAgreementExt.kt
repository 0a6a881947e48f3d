/*
 * Shows a privacy-agreement dialog until the user accepts once. After that, the callback runs at
 * once; acceptance is kept in GlobalData, so later calls skip the dialog.
 */
package com.ralnenor.outsource.yifa.utils

import android.app.Activity
import android.view.View
import android.widget.Button
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.widget.YifaWebView

fun Activity.showYifaPrivacyAgreement(agreeCallback: (() -> Unit)? = null) {
    if (GlobalData.agreePrivacyAgreement) {
        agreeCallback?.invoke()
    } else {
        val dialog = MaterialDialog(this)
        dialog.cornerRadius(res = R.dimen.dp_13)
        val view = View.inflate(dialog.windowContext, R.layout.yifa_privacy_agreement_dialog_layout, null)
        view.findViewById<YifaWebView>(R.id.wvYifaPrivacyAgreementDialogWeb).loadUrl("https://privacy.example/yinsizhengce.html")
        // This button is the only way to close the dialog, since back presses and outside touches
        // are turned off below. The callback runs before the dismiss and before the flag is set.
        view.findViewById<Button>(R.id.btnYifaPrivacyAgreementDialogIKnow).setOnClickListener {
            agreeCallback?.invoke()
            if (dialog.autoDismissEnabled) { dialog.dismiss() }
            GlobalData.agreePrivacyAgreement = true
        }
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.customView(view = view, noVerticalPadding = true)
        dialog.show()
    }
}
