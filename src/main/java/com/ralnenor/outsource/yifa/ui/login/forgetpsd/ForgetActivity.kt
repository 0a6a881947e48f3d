/*
 * Drives the forgotten-password screen: the user types a phone number and an SMS code, text
 * listeners enable the request and next buttons, and clicks go to ForgetViewModel. The view model
 * answers through two LiveData streams, one carrying loading, toast, dialog and verification state
 * and one carrying countdown seconds for the request button. A successful verification opens
 * ForgetAndSetActivity, and an OK result with a phone number is handed back to the caller before
 * this screen closes. Touches outside the focused field hide the keyboard.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import android.content.Intent
import android.text.InputType
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.lib.base.widget.ClearEditText
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import com.meltaria.override.callback.start4Callback
import kotlinx.android.synthetic.main.forget_activity.*
import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

/**
 * 忘记密码界面
 */
class ForgetActivity : BaseActivity() {

    /**
     * Retained across configuration changes and built from the parent container plus the login API
     * and forget modules, so the view model resolved below comes from these bindings.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(forgetKodeinModule)
    }
    private val mViewModel by instance<ForgetViewModel>()

    override val layoutResId: Int = R.layout.forget_activity

    override fun binds() {
        //返回
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressedSupport()
        }
        //设置EditText输入数字在键盘弹出的界面中，点击右下角的确认按钮直接触发快捷键绑定的按钮事件
        etForgetVerificationCode.run {
            setRawInputType(InputType.TYPE_CLASS_NUMBER)
            // The Go key clicks the button only while it is enabled, so the keyboard obeys the
            // same length rule as the button; returning false leaves the action unconsumed.
            setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_GO && btnForgetGo.isEnabled) {
                    btnForgetGo.performClick()
                }
                false
            }
        }
        //拨打服务电话
        tvtel.setOnClickListener {
            PhoneUtils.dial("0000-12345678")
        }
        //获取验证码
        tvForgetGetVerificationCode.setOnClickListener {
            mViewModel.getVerificationCode(etForgetPhoneNumber.text.toString())
        }
        //进入忘记密码下一页
        btnForgetGo.setOnClickListener {
            mViewModel.forgetNext(etForgetPhoneNumber.text, etForgetVerificationCode.text)
        }

        checkViewEnableByTextRule(
            etForgetPhoneNumber,
            etForgetVerificationCode
        )

        observe(mViewModel.stateLiveData, ::onNewState)
        observe(mViewModel.verificationCodeTipsLiveData, ::refreshVerificationCodeTipsText)
    }

    /**
     * Positive seconds, e.g. 30, show "30S" and block clicks, while zero or less restores the
     * label and clickability; isEnabled stays with the text rule.
     */
    private fun refreshVerificationCodeTipsText(time: Int) {
        val isCountDown: Boolean = time > 0
        tvForgetGetVerificationCode.isClickable = !isCountDown
        tvForgetGetVerificationCode.text =
            if (isCountDown) "${time}S" else {
                ResUtils.getString(R.string.get_verification_code)
            }
    }

    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        if (et.isEmpty()) return
        et.forEach {
            // Every field gets the same listener, which re-reads both lengths whichever one
            // changed: an 11-digit phone with a 5-digit code enables only the code request, a
            // 6-digit code also enables the next button, and any other phone length disables both.
            it.setOnTextChangedListener { _, _, _, _ ->
                with(etForgetPhoneNumber.length()) {
                    if (this == 11) {
                        tvForgetGetVerificationCode.isEnabled = true
                        btnForgetGo.isEnabled = etForgetVerificationCode.length() == 6
                    } else {
                        tvForgetGetVerificationCode.isEnabled = false
                        btnForgetGo.isEnabled = false
                    }
                }
            }
        }
    }

    private fun onNewState(state: ForgetViewModel.ViewState) {
        this.loading(state.isLoading)
        toast(state.toastMsg)
        // A dialog appears only when the state carries a message; code 600 gets a yes/no dialog,
        // every other code a single acknowledge button.
        state.dialogMsg?.let { dialogMsg ->
            when (state.dialogMsgCode) {
                600 -> {
                    this.showYifaMsgDialog(
                        dialogMsg,
                        ResUtils.getString(R.string.yes),
                        {
                        },
                        ResUtils.getString(R.string.no)
                    )
                }
                else -> this.showYifaMsgDialog(
                    dialogMsg,
                    ResUtils.getString(R.string.i_know)
                )
            }
        }
        if (state.verificationSuccess) {
            Intent(this@ForgetActivity, ForgetAndSetActivity::class.java).apply {
                putExtra(ForgetAndSetActivity.IS_FIRST, false)
                // The code and phone are read from the fields at this moment, not from the state.
                putExtra(ForgetAndSetActivity.SMS_CODE, etForgetVerificationCode.text.toString())
                putExtra(ForgetAndSetActivity.PHONE_NUMBER, etForgetPhoneNumber.text.toString())
            }.run {
                start4Callback(this) { resultCode, data ->
                    if (resultCode == AppCompatActivity.RESULT_OK) {
                        // Only an OK result carrying a phone number passes it back and closes this
                        // screen; otherwise this screen stays open.
                        data?.getStringExtra(ForgetAndSetActivity.PHONE_NUMBER)?.also { phoneNumber ->
                            setResult(
                                AppCompatActivity.RESULT_OK,
                                intent.putExtra(LoginActivity.PHONE_NUMBER, phoneNumber)
                            )
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * 在触摸事件中处理逻辑，如果存在输入法且为要隐藏的，则关闭
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            this.currentFocus?.let { currentFocus ->
                if (currentFocus is EditText) {
                    val location = intArrayOf(0, 0)
                    currentFocus.getLocationOnScreen(location)
                    val left: Int = location[0]
                    val top: Int = location[1]
                    // The bounds are the field's on-screen rectangle; the strict comparisons treat
                    // a touch exactly on an edge as outside, which hides the keyboard.
                    val bottom: Int = top + currentFocus.getHeight()
                    val right: Int = left + currentFocus.getWidth()
                    //判断是否在EditText区域
                    if (ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom) {
                        // 点击位置如果是EditText的区域，忽略它，不收起键盘。
                    } else {
                        // 收起键盘
                        KeyboardUtils.hideSoftInput(kodeinContext.value)
                    }
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }
}
