/*
 * Drives the login screen, which signs in by phone number plus either a six-digit SMS code or a
 * password of at least eight characters, and hides its launcher content while an automatic login
 * runs. binds() wires every widget once and then subscribes to three LoginViewModel streams:
 * auto-login results, view state (loading, toast, dialogs, success) and the code-resend countdown.
 * The mutable byCode flag is shared state, read by the login button, the forgot link and the input
 * rule to pick the mode. Retrieve, forget and register screens return a phone number under
 * PHONE_NUMBER, which is shown masked while the full number stays in the hidden phone field.
 * Successful logins end in loginSuccess, which routes to pending signing pages, the index screen
 * or first-time password setup.
 */
package com.ralnenor.outsource.yifa.ui.login

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.lib.base.widget.ClearEditText
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.debug.DebugActivity
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.bean.SignList
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetAndSetActivity
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetActivity
import com.ralnenor.outsource.yifa.ui.login.register.RegisterBeforeActivity
import com.ralnenor.outsource.yifa.ui.login.retrieve.RetrieveActivity
import com.ralnenor.outsource.yifa.utils.eyeChange
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.openWebSign
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import com.meltaria.override.callback.start4Callback
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

/*
* 登录/启动待办页面
* */
class LoginActivity : BaseActivity() {

    /**
     * Child container that inherits the parent bindings and adds the login API and injection
     * modules; mViewModel is resolved from it, so one of those modules or the parent must bind
     * LoginViewModel. Being retained, it survives configuration changes instead of being rebuilt
     * with the activity.
     */
    override val kodein by retainedKodein {
        extend(parentKodein)
        /*
        * 添加api层Kodein modules支持
        * */
        import(loginApiKodeinModule)
        /*
        * 添加inject层Kodein modules支持
        * */
        import(loginKodeinModule)
    }

    override val layoutResId: Int
        get() = R.layout.login_activity

    /**
     * Resolved lazily from kodein on first access, which happens inside binds() when the listeners
     * and observers are set up.
     */
    private val mViewModel: LoginViewModel by instance()

    /**
     * True means code login, false means password login; the label toggle at loginChange is the
     * only writer.
     */
    var byCode = true

    companion object {
        /**
         * Result-extra key under which the retrieve, forget and register screens hand back the
         * phone number to prefill.
         */
        const val PHONE_NUMBER = "phone_number"
    }

    /**
     * Hidden entry to the debug screen: the counter grows only while taps come in fast and resets
     * on any slow tap, so a run of quick taps is needed. It fires exactly at the seventh; an
     * eighth or later fast tap shows nothing until a slow tap resets the count.
     */
    private val debugClickListener: View.OnClickListener by lazy {
        object : View.OnClickListener {
            private var debugClickNum = 0
            /**
             * Built on first use, anchored to the role icon, with an action that opens
             * DebugActivity.
             */
            private val snack by lazy {
                SnackbarUtils.with(findViewById(R.id.ivLauncherSelectRoleIcon))
                    .setMessage("是否进入开发者调试设置页面？")
                    .setAction("进入", object : View.OnClickListener {
                        override fun onClick(v: View) {
                            startActivity(
                                Intent(
                                    this@LoginActivity,
                                    DebugActivity::class.java
                                )
                            )
                        }
                    })
                    .show()
            }

            override fun onClick(v: View) {
                if (isFastClick()) {
                    debugClickNum++
                    if (debugClickNum == 7) {
                        snack.show()
                    }
                } else {
                    debugClickNum = 0
                }
            }
        }
    }

    override fun binds() {

        // Undoes a returned phone number: hides the masked label and this delete icon, and
        // restores an empty editable phone field.
        findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).visibility = GONE
            findViewById<ImageView>(R.id.img_delete).visibility = GONE
            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).visibility = VISIBLE
            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText("")
            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).text = ""


        }


        // The mode follows the toggle's current label text, so the label and byCode must stay in
        // step; in password mode the code field is INVISIBLE (keeps its layout space) while the
        // get-code button is GONE.
        findViewById<TextView>(R.id.loginChange).setOnClickListener {
            if (findViewById<TextView>(R.id.loginChange).text == "密码登录") {
                findViewById<TextView>(R.id.loginChange).text = "验证码登录"
                byCode = false
                changeLayout()
                findViewById<ClearEditText>(R.id.etLoginVerificationPwd).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.imgEye1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLoginVerificationCodeTips).text =
                    "密    码"
                findViewById<ClearEditText>(R.id.etLoginVerificationCode).visibility =
                    View.INVISIBLE
                findViewById<TextView>(R.id.tvLoginGetVerificationCode).visibility =
                    View.GONE


                findViewById<TextView>(R.id.tvLoginForgetPhoneNumber).text =
                    ResUtils.getString(R.string.login_forget_ps)

                // byCode was just set to false, so the password rule applies: more than 7
                // characters enables the button.
                if (byCode) {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationCode).length() == 6
                } else {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationPwd).length() > 7
                }


            } else {
                findViewById<TextView>(R.id.loginChange).text = "密码登录"
                byCode = true
                changeLayout()
                findViewById<ClearEditText>(R.id.etLoginVerificationPwd).visibility = View.GONE
                findViewById<ImageView>(R.id.imgEye1).visibility = View.GONE
                findViewById<TextView>(R.id.tvLoginVerificationCodeTips).text =
                    "验证码"
                findViewById<ClearEditText>(R.id.etLoginVerificationCode).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tvLoginGetVerificationCode).visibility =
                    View.VISIBLE


                findViewById<TextView>(R.id.tvLoginForgetPhoneNumber).text =
                    ResUtils.getString(R.string.forget_phone_number)

                // byCode is now true, so the button needs exactly 6 characters in the code field.
                if (byCode) {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationCode).length() == 6
                } else {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationPwd).length() > 7
                }
            }
        }


        findViewById<LinearLayout>(R.id.tvtel).setOnClickListener {
            // Opens the system dialer prefilled with the fixed service number; it does not place
            // the call.
            PhoneUtils.dial("0123-45678900")
        }

        findViewById<ImageView>(R.id.ivLauncherSelectRoleIcon).setOnClickListener(
            debugClickListener
        )

        // Sets the numeric input class for the soft keyboard without replacing the field's key
        // listener.
        findViewById<ClearEditText>(R.id.etLoginVerificationCode).setRawInputType(InputType.TYPE_CLASS_NUMBER)
        findViewById<ClearEditText>(R.id.etLoginVerificationCode).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // The keyboard's Go action acts like tapping login, but only when the text rule has
            // enabled the button. Returning false leaves the default editor handling in place.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_GO -> if (findViewById<Button>(R.id.btnLoginGo).isEnabled) {
                        findViewById<Button>(R.id.btnLoginGo).performClick()
                    }
                }
                return false
            }
        })

        // The raw phone text is sent as typed; the countdown that follows comes back through
        // verificationCodeTipsLiveData.
        findViewById<TextView>(R.id.tvLoginGetVerificationCode)
            .setOnClickListener { mViewModel.getVerificationCode(findViewById<ClearEditText>(R.id.etLoginPhoneNumber).text.toString()) }

        // The agreement checkbox gates both modes; without it only a toast is shown and nothing is
        // sent.
        findViewById<Button>(R.id.btnLoginGo).setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                " 请先阅读并同意协议".toast()
                return@setOnClickListener
            }
            if (byCode) {
                mViewModel.loginGo(
                    findViewById<ClearEditText>(R.id.etLoginPhoneNumber).text,
                    findViewById<ClearEditText>(R.id.etLoginVerificationCode).text
                )
            } else {
                mViewModel.loginGoByPwd(
                    findViewById<ClearEditText>(R.id.etLoginPhoneNumber).text,
                    findViewById<ClearEditText>(R.id.etLoginVerificationPwd).text
                )
            }
        }
        // The link opens a different screen per mode: RetrieveActivity in code mode,
        // ForgetActivity in password mode. onNewState also clicks it programmatically for dialog
        // code 600.
        findViewById<TextView>(R.id.tvLoginForgetPhoneNumber).setOnClickListener {

            if (byCode) {
                start4Callback(
                    this,
                    Intent(
                        this,
                        RetrieveActivity::class.java
                    )
                ) { resultCode: Int, data: Intent? ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // A missing extra leaves the form untouched. When present, the masked
                        // number is displayed and the editable field is hidden but still set to
                        // the full number, so login sends the real digits.
                        data.getStringExtra(Companion.PHONE_NUMBER)?.let {
                            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).visibility =
                                VISIBLE
                            findViewById<ImageView>(R.id.img_delete).visibility = VISIBLE
                            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).visibility = GONE
                            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).text =
                                StringFormatUtils.formatPhoneAsterisk(it)
                            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText(data.getStringExtra(Companion.PHONE_NUMBER))

                        }
                    }
                }
            } else {
                start4Callback(
                    this,
                    Intent(
                        this,
                        ForgetActivity::class.java
                    )
                ) { resultCode: Int, data: Intent? ->
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        data.getStringExtra(Companion.PHONE_NUMBER)?.let {
                            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).visibility =
                                VISIBLE
                            findViewById<ImageView>(R.id.img_delete).setVisibility(VISIBLE)
                            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).visibility =
                                GONE
                            findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).text =
                                StringFormatUtils.formatPhoneAsterisk(it)
                            findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText(data.getStringExtra(Companion.PHONE_NUMBER))
                        }

                    }

                }
            }

        }
        // Confirms with a dialog before opening registration; a returned number is applied the
        // same way as in the forgot flow.
        findViewById<TextView>(R.id.tvLoginGoRegister).setOnClickListener {
            showYifaMsgDialog(
                ResUtils.getString(R.string.login_register_tip),
                ResUtils.getString(R.string.confirm),
                {
                    start4Callback(
                        this,
                        Intent(
                            this,
                            RegisterBeforeActivity::class.java
                        )
                    ) { resultCode: Int, data: Intent? ->
                        if (resultCode == Activity.RESULT_OK && data != null) {

                            data.getStringExtra(Companion.PHONE_NUMBER)?.let {
                                findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).visibility =
                                    VISIBLE
                                findViewById<ImageView>(R.id.img_delete).setVisibility(VISIBLE)
                                findViewById<ClearEditText>(R.id.etLoginPhoneNumber).visibility =
                                    GONE
                                findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).text =
                                    StringFormatUtils.formatPhoneAsterisk(it)
                                findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText(data.getStringExtra(Companion.PHONE_NUMBER))
                            }

                        }

                    }
                },
                ResUtils.getString(R.string.cancel)
            )

        }
        // Second register link with behaviour identical to tvLoginGoRegister.
        findViewById<TextView>(R.id.tvLoginGoRegister2).setOnClickListener {
            showYifaMsgDialog(
                ResUtils.getString(R.string.login_register_tip),
                ResUtils.getString(R.string.confirm),
                {
                    start4Callback(
                        this,
                        Intent(
                            this,
                            RegisterBeforeActivity::class.java
                        )
                    ) { resultCode: Int, data: Intent? ->
                        if (resultCode == Activity.RESULT_OK && data != null) {

                            data.getStringExtra(Companion.PHONE_NUMBER)?.let {
                                findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).visibility =
                                    VISIBLE
                                findViewById<ImageView>(R.id.img_delete).setVisibility(VISIBLE)
                                findViewById<ClearEditText>(R.id.etLoginPhoneNumber).visibility =
                                    GONE
                                findViewById<TextView>(R.id.tvLoginPhoneNumberRetrieve).text =
                                    StringFormatUtils.formatPhoneAsterisk(it)
                                findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText(data.getStringExtra(Companion.PHONE_NUMBER))
                            }

                        }

                    }
                },
                ResUtils.getString(R.string.cancel)
            )

        }
        findViewById<TextView>(R.id.tvLoginUserAgreement).setOnClickListener {
            openWeb(
                ResUtils.getString(R.string.user_agreement),
                "https://portal.example/yonghuxieyi.html", true,
            )
        }
        findViewById<TextView>(R.id.tvLoginPrivacyAgreement).setOnClickListener {
            openWeb(
                ResUtils.getString(R.string.privacy_agreement),
                "https://portal.example/yinsizhengce.html", true
            )
        }
        // Flips the icon's selected state and passes the new state to eyeChange, which applies it
        // to the password field only.
        findViewById<ImageView>(R.id.imgEye1).setOnClickListener() {

            findViewById<ImageView>(R.id.imgEye1).setSelected(!findViewById<ImageView>(R.id.imgEye1).isSelected)
            val flag: Boolean = findViewById<ImageView>(R.id.imgEye1).isSelected
            val edt = findViewById<ClearEditText>(R.id.etLoginVerificationPwd)
            eyeChange(flag, edt)

        }


        // Registers one shared rule on the phone, code and password fields so editing any of them
        // re-evaluates the buttons.
        checkViewEnableByTextRule(
            findViewById(R.id.etLoginPhoneNumber),
            findViewById(R.id.etLoginVerificationCode),
            findViewById(R.id.etLoginVerificationPwd)

        )

        changeLayout()

        // Prefill runs after the listeners are attached.
        findViewById<ClearEditText>(R.id.etLoginPhoneNumber).setText(GlobalData.loginPhoneNumber)

        // Observers are registered last, so every handler they call can rely on the wiring above.
        observe(mViewModel.autoLoginLiveData, ::autoLogin)

        observe(mViewModel.stateLiveData, ::onNewState)

        observe(mViewModel.verificationCodeTipsLiveData, ::refreshVerificationCodeTipsText)


    }

    /**
     * While an automatic login is in progress the launcher content layout is hidden; otherwise it
     * is visible. A successful auto-login takes the same exit as a manual one, with initPassword
     * "1" passed as true.
     */
    private fun autoLogin(autoLoginData: LoginViewModel.AutoLoginData) {

        findViewById<ConstraintLayout>(R.id.clLauncherContentLayout).visibility =
            if (autoLoginData.autoLogin) {
                View.GONE
            } else View.VISIBLE
        if (autoLoginData.loginSuccess) {
            loginSuccess(autoLoginData.initPassword == "1")
        }
    }

    /**
     * Builds one listener closure and attaches it to every given field; with no fields it returns
     * at once.
     */
    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        if (et.isEmpty()) {
            return
        }
        val function: (CharSequence, Int, Int, Int) -> Unit = { _, _, _, _ ->
            if (findViewById<ClearEditText>(R.id.etLoginPhoneNumber).length() == 11) {
                findViewById<TextView>(R.id.tvLoginGetVerificationCode).setEnabled(true)
                if (byCode) {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationCode).length() == 6
                } else {
                    findViewById<Button>(R.id.btnLoginGo).isEnabled =
                        findViewById<ClearEditText>(R.id.etLoginVerificationPwd).length() > 7
                }
            } else {
                findViewById<TextView>(R.id.tvLoginGetVerificationCode).setEnabled(false)
                findViewById<Button>(R.id.btnLoginGo).isEnabled = false
            }
        }
        for (e in et) {
            e.setOnTextChangedListener(function)
        }
    }

    /**
     * Any positive value is a countdown in seconds: 42 shows "42S" and blocks clicks. Zero or
     * below restores the normal label and makes the button clickable again. Clickable here is
     * separate from the enabled state set by the text rule.
     */
    private fun refreshVerificationCodeTipsText(codeCd: Int) {
        val isCd = codeCd > 0
        findViewById<TextView>(R.id.tvLoginGetVerificationCode).setClickable(!isCd)
        findViewById<TextView>(R.id.tvLoginGetVerificationCode).text =
            if (isCd) "${codeCd}S" else ResUtils.getString(R.string.get_verification_code)
    }

    /**
     * Applies one view-state snapshot: the loading indicator first, then the toast text, then an
     * optional dialog, then a possible success exit.
     */
    private fun onNewState(state: LoginViewModel.ViewState) {
        loading(state.isLoading)
        state.toastMsg.toast()
        if (state.dialogMsg != null) {
            // Code 600 gets a yes/no dialog whose yes replays a tap on the forgot link, so the
            // screen it opens depends on the current byCode. Any other code, or none, gets a
            // single acknowledge button.
            if (state.dialogMsgCode != null && state.dialogMsgCode == 600) {
                showYifaMsgDialog(
                    state.dialogMsg,
                    ResUtils.getString(R.string.yes),
                    { findViewById<TextView>(R.id.tvLoginForgetPhoneNumber).performClick() },
                    ResUtils.getString(R.string.no)
                )
            } else {
                showYifaMsgDialog(
                    state.dialogMsg,
                    ResUtils.getString(R.string.i_know)
                )
            }
        }
        if (state.loginSuccess) {
            loginSuccess(state.initPassword == "1")
        }
    }

    private fun changeLayout() {
    }

    /**
     * A non-empty signs list takes priority: the first entry's URL opens in the signing web page,
     * the full list goes along as a SignList, and this activity finishes. A null or empty list
     * goes to goMain instead.
     */
    private fun loginSuccess(isInitPsd: Boolean) {
        if (GlobalData.userInfo.signs != null) {
            if (GlobalData.userInfo.signs!!.size > 0) {
                openWebSign(
                    url = GlobalData.userInfo.signs!![0].signUrl,
                    signList = SignList(GlobalData.userInfo.signs!!.toMutableList()),
                    useNativeTitle = false
                )
                finish()
            } else {
                goMain(isInitPsd)
            }
        } else {
            goMain(isInitPsd)
        }


    }

    /**
     * true opens IndexActivity and then finishes every other activity, this one included. false
     * opens ForgetAndSetActivity with both first-login flags set and finishes only this activity.
     */
    private fun goMain(isInitPsd: Boolean) {
        if (isInitPsd) {
            startActivity(Intent(this, IndexActivity::class.java))
            ActivityUtils.finishOtherActivities(IndexActivity::class.java, true)
        } else {
            startActivity(Intent(this, ForgetAndSetActivity::class.java).apply {
                putExtra(ForgetAndSetActivity.FROM_LOGIN_FIRST, true)
                putExtra(ForgetAndSetActivity.IS_FIRST, true)
            })
            finish()
        }
    }


    /**
     * 点击空白位置 隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the initial touch-down is checked, so drags and lifts never hide the keyboard.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = IntArray(2) { 0 }
                v.getLocationOnScreen(outRect)
                val left = outRect[0]
                val top = outRect[1]
                val bottom = top + v.getHeight()
                val right = left + v.getWidth()
                // The bounds use strict comparisons, so a touch on the edge counts as outside.
                // Example: a field at left 100 and top 400, 300 wide and 50 tall, spans x 100–400
                // and y 400–450; a tap at (50, 420) is outside and hides the keyboard.
                if (!(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)) {
                    KeyboardUtils.hideSoftInput(kodeinContext.value)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the tap that caused
        // it.
        return super.dispatchTouchEvent(ev)
    }


}
