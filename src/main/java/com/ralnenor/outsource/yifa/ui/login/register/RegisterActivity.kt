/*
 * Collects a Chinese-character name and an ID number, adds a phone number and SMS code taken from
 * the launching Intent, and passes all four to RegisterViewModel.registerGo once the agreement
 * checkbox is ticked. The view model answers through stateLiveData. onNewState turns each state
 * into a loading indicator, a toast and dialogs. A state carrying phoneNumber closes the screen
 * with RESULT_OK and that number. The submit button is enabled only while both fields pass length
 * rules, and touches outside the focused EditText hide the keyboard.
 */
package com.ralnenor.outsource.yifa.ui.login.register

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.MotionEvent
import android.widget.EditText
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
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import kotlinx.android.synthetic.main.register_activity.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

class RegisterActivity : BaseActivity(), KodeinAware {

    companion object {
        /**
         * Intent extra keys: both are read on entry, and PHONE_NUMBER is also written back into
         * the result on success.
         */
        const val SMS_CODE  = "sms_code"
        const val PHONE_NUMBER  = "phone_number"
    }

    /**
     * retainedKodein keeps this container across configuration changes, extending the parent
     * container with the login API and register modules so RegisterViewModel can be resolved.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(registerKodeinModule)   // 该 Activity  界面所需要的Kodein的依赖关系
    }
    private val mViewModel: RegisterViewModel by instance()   // kodein 延时加载获取需要的依赖(在本次 Activity 生命周期中缓存)
    override val layoutResId = R.layout.register_activity


    /**
     * Read from the launching Intent on first use, which is the first submit click; it is null if
     * the caller did not supply it.
     */
    private val smsCode : String? by lazy {
        intent.getStringExtra(SMS_CODE)
    }
    override fun binds() {
        img_back.setOnClickListener {
           onBackPressedSupport()
        }
        //进入注册下一步
        btnRegisterGo.setOnClickListener {
            // The text rule can enable the button, yet nothing is submitted until the agreement
            // checkbox is ticked.
            if(checkbox.isChecked){
                mViewModel.registerGo(etRegisterUsername.text,etRegisterIDNumber.text, phoneNumber, smsCode)
            }else{
                toast(" 请先阅读并同意协议")
            }

        }
        tvLoginUserAgreement.setOnClickListener{
            openWeb(ResUtils.getString(R.string.user_agreement), "https://app.example/yonghuxieyi.html",true)

        }
        tvLoginPrivacyAgreement.setOnClickListener{
            openWeb(ResUtils.getString(R.string.privacy_agreement), "https://app.example/yinsizhengce.html",true)
        }
        tvtel.setOnClickListener {
            PhoneUtils.dial("0000-12345678")

        }
        // Assigning a new array replaces any filters already on the name field.
        etRegisterUsername.filters = arrayOf(filter)
        // 控制注册按钮与用户输入的EditText的文本关联
        checkViewEnableByTextRule(etRegisterUsername, etRegisterIDNumber)
        // 观测 ViewState 改变UI
        observe(mViewModel.stateLiveData, ::onNewState)

    }
    private val phoneNumber : String? by lazy {
        intent.getStringExtra(PHONE_NUMBER)
    }
    // 只允许输入中文字符，含非中文字符的输入被整体丢弃
    var filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            if (!isChinese(source[i])) {
                // An empty result drops the whole inserted range, so pasting "张a" inserts nothing
                // at all rather than "张".
                return@InputFilter ""
            }
        }

        // Returning null tells the framework to keep the source text as typed.
        return@InputFilter null
    }

    // 判断字符是否属于 CJK 汉字区块
    fun isChinese(c: Char): Boolean {
        val ub = Character.UnicodeBlock.of(c)
        return if (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B) {
            true
        } else false
    }



    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        if (et.isEmpty()) return
        // The callback ignores its arguments and re-reads both fields, so an edit in either field
        // re-evaluates the rule. For example, a 2-character name with an 18-character ID enables
        // the button, while a 17-character ID disables it.
        val listener: (text: CharSequence, start: Int, before: Int, count: Int) -> Unit = { text, start, before, count ->

            val enable = etRegisterUsername.length() >= 2 &&  etRegisterIDNumber.length()==18
            btnRegisterGo.isEnabled = enable
        }
        for (ets in et) ets.setOnTextChangedListener(listener)
    }

    //分发对应的 ViewState  来改变UI
    private fun onNewState(state: RegisterViewModel.ViewState) {
        // Every state drives both the loading indicator and the toast, so each state must carry
        // the values wanted for both.
        loading(state.isLoading)
        toast(state.toastMsg)
        // 弹出消息框
        state.dialogMsg?.let { msg->
            if(state.dialogMsgCode!=609)
                showYifaMsgDialog(msg,ResUtils.getString(R.string.i_know))
            else
                showYifaMsgDialog(msg,ResUtils.getString(R.string.go_login),{
                    var  intent = Intent(this@RegisterActivity,LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                },ResUtils.getString(R.string.cancel))
        }
        //注册成功
        state.phoneNumber?.let { phoneNumber ->
            showYifaMsgDialog(ResUtils.getString(R.string.register_success_msg),ResUtils.getString(R.string.go_login),{
                // The extra is added to this Activity's own launching Intent, which then becomes
                // the result data from which the caller reads the registered number.
                setResult(Activity.RESULT_OK,intent.putExtra(PHONE_NUMBER,phoneNumber))
                finish() //注册成功后直接返回登录界面
            })
        }

    }



    // 用于触摸控件外事件，  隐藏软键盘
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val location = intArrayOf(0, 0)
                v.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = v.height + top
                val right = v.width + left

                //是否触摸到了EditText的范围内,如果不是，隐藏软键盘
                if (!(ev.rawX > left && ev.rawX < right && ev.rawY > top && ev.rawY < bottom)) {
                    KeyboardUtils.hideSoftInput(kodeinContext.value)
                }
            }
        }
        // The event is always passed on, so hiding the keyboard does not consume the touch.
        return super.dispatchTouchEvent(ev)
    }
}
