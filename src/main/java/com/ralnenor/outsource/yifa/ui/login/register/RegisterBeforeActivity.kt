/*
 * Runs the first registration step, where the user enters a phone number and an SMS code, sends
 * them through RegisterBeforeViewModel, and, once the code is verified, opens RegisterActivity.
 * The view model comes from a Kodein container that extends the parent container with the login
 * API and this screen's modules. Two LiveData streams drive the UI: one carries loading, toast,
 * dialog and verification results, and the other carries countdown ticks for the code button. When
 * RegisterActivity returns OK with a phone number, this activity passes that number back to its
 * caller and finishes.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.widget.ClearEditText
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import com.meltaria.override.callback.start4Callback

import kotlinx.android.synthetic.main.register_before_activity.*

import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

class RegisterBeforeActivity : BaseActivity() {

    /**
     * retainedKodein keeps this container across configuration changes, and extending parentKodein
     * lets the imported modules add to the parent's bindings.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(registerBeforeKodeinModule)
    }

    private val mViewModel: RegisterBeforeViewModel by instance()

    override val layoutResId: Int = R.layout.register_before_activity

    override fun binds() {
        img_back.setOnClickListener { onBackPressedSupport() }
        findViewById<LinearLayout>(R.id.tvtel).setOnClickListener {
            PhoneUtils.dial("0000-00000000")
        }

        // Setting only the raw input type brings up a numeric keypad without changing how the text
        // is displayed.
        etRegisterBeforeVerificationCode.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        // The GO key clicks the button only while it is enabled, so submitting from the keyboard
        // follows the same length rules. Returning false leaves the default editor action handling
        // in place.
        etRegisterBeforeVerificationCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (btnRegisterBeforeGo.isEnabled) btnRegisterBeforeGo.performClick()
            }
            return@setOnEditorActionListener false
        }

        tvRegisterBeforeVerificationCode.setOnClickListener {
            mViewModel.getVerificationCode(etRegisterBeforeNumber.text.toString())
        }

        btnRegisterBeforeGo.setOnClickListener {
            mViewModel.registerNext(
                etRegisterBeforeNumber.text,
                etRegisterBeforeVerificationCode.text
            )
        }

        checkViewEnableByTextRule(
            etRegisterBeforeNumber,
            etRegisterBeforeVerificationCode
        )

        observe(mViewModel.stateLiveData, ::onNewState)
        observe(mViewModel.verificationCodeTipsLiveData, ::refreshVerificationCodeTipsText)
    }

    private fun refreshVerificationCodeTipsText(time: Int) {
        // A positive time means the countdown is running: 42 shows "42S" and the button can't be
        // clicked, while 0 or less restores the normal label.
        val isOnCountdown = time > 0
        tvRegisterBeforeVerificationCode.isClickable = !isOnCountdown
        tvRegisterBeforeVerificationCode.text =
            if (isOnCountdown) "${time}S" else ResUtils.getString(R.string.get_verification_code)
    }

    /**
     * Every field passed in gets the same listener, because editing either field can change both
     * enable states. The listener reads the fields directly, not the callback arguments. With no
     * fields, nothing is attached.
     */
    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        if (et.isEmpty()) return
        for (e in et) {
            e.setOnTextChangedListener { _, _, _, _ ->
                val phoneLength = etRegisterBeforeNumber.length()
                if (phoneLength == 11) { // 11位手机号码
                    tvRegisterBeforeVerificationCode.isEnabled = true
                    // For example, an 11-character number with a 5-character code enables the code
                    // button but keeps Go disabled.
                    btnRegisterBeforeGo.isEnabled = etRegisterBeforeVerificationCode.length() == 6
                } else {
                    tvRegisterBeforeVerificationCode.isEnabled = false
                    btnRegisterBeforeGo.isEnabled = false
                }
            }
        }
    }

    /**
     * 处理viewModel中的liveData数据变化
     */
    private fun onNewState(it: RegisterBeforeViewModel.ViewState) {
        // Every state emission reapplies the loading and toast values, and a dialog appears only
        // when dialogMsg is non-null.
        loading(it.isLoading)
        toast(it.toastMsg)
        it.dialogMsg?.let { showYifaMsgDialog(it, ResUtils.getString(R.string.i_know)) }

        if (it.verificationSuccess) {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra(
                RegisterActivity.PHONE_NUMBER,
                etRegisterBeforeNumber.text.toString()
            )
            intent.putExtra(
                RegisterActivity.SMS_CODE,
                etRegisterBeforeVerificationCode.text.toString()
            )
            // The result is forwarded only when it is RESULT_OK, has non-null data and carries a
            // phone extra. This activity's own launch intent is reused as the result data.
            start4Callback(this, intent) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getStringExtra(RegisterActivity.PHONE_NUMBER)
                        ?.let {
                            setResult(
                                Activity.RESULT_OK,
                                this@RegisterBeforeActivity.intent.putExtra(LoginActivity.PHONE_NUMBER, it)
                            )
                            finish()
                        }
                }
            }
        }
    }

    /**
     * A touch-down outside the focused EditText's on-screen bounds hides the keyboard. The
     * comparisons are strict, so a tap exactly on an edge counts as outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val loc = intArrayOf(0, 0)
                view.getLocationOnScreen(loc)
                val left = loc[0]
                val top = loc[1]
                val bottom = top + view.getHeight()
                val right = left + view.getWidth()
                if (!(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)) {
                    KeyboardUtils.hideSoftInput(kodeinContext.value)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never consumes the tap.
        return super.dispatchTouchEvent(ev)
    }

}
