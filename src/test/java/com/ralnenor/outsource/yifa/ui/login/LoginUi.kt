package com.ralnenor.outsource.yifa.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ralnenor.outsource.yifa.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
/** A user's tap: only an enabled view takes it. */
fun Activity.tap(id: Int) = findViewById<View>(id).let { check(it.isEnabled); it.performClick() }
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity
fun Intent?.target() = this?.component?.className

/** Text of the last toast: utilcode's ToastUtils shows it in its own view. */
fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Text of the app's message dialog showing last, or null. */
fun dialogText() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.tvYifaMessageDialogMsg)?.text?.toString()

/** Fills in the login form in its current mode (code or password) and taps Login. */
fun LoginActivity.go(phone: String, secret: String, agree: Boolean = true) {
    type(R.id.etLoginPhoneNumber, phone)
    type(if (byCode) R.id.etLoginVerificationCode else R.id.etLoginVerificationPwd, secret)
    findViewById<CheckBox>(R.id.checkbox).isChecked = agree
    tap(R.id.btnLoginGo)
}

fun answerDialogYes() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYifaMessageDialogPositive).performClick()

/** Hands [child]'s result back to [parent], which started it for a result. */
fun returnResult(parent: Activity, child: Activity) =
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
