/*
 * A screen for entering a new password twice, used either for a first-time password or for a
 * reset, and configured by intent extras. The button sends both field texts, plus the phone number
 * and SMS code from the intent, to ForgetAndSetViewModel.setPsd. The activity observes
 * stateLiveData, and onNewState turns each state into a loading indicator, a toast, a dialog and,
 * on success, navigation. When FROM_LOGIN_FIRST is set, back is ignored and success opens
 * IndexActivity.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.widget.ClearEditText
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import com.ralnenor.outsource.yifa.utils.eyeChange
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog

import kotlinx.android.synthetic.main.forget_and_set_activity.*

import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

class ForgetAndSetActivity : BaseActivity() {

    /**
     * The retained container extends the parent graph with the login and forget-and-set modules,
     * which the view model injection below resolves from.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(forgetAndSetKodeinModule)
    }

    private val mViewModel: ForgetAndSetViewModel by instance()

    /**
     * Extras are read lazily on first use. Missing boolean extras default to false, and missing
     * string extras give null.
     */
    private val fromLogin by lazy { intent.getBooleanExtra(FROM_LOGIN_FIRST, false) }
    private val smsCode by lazy { intent.getStringExtra(SMS_CODE) }
    private val phoneNumber by lazy { intent.getStringExtra(PHONE_NUMBER) }
    private val isFirst by lazy { intent.getBooleanExtra(IS_FIRST, false) }

    override val layoutResId: Int = R.layout.forget_and_set_activity

    override fun binds() {
        // isFirst only switches the tips view and the title text between the set-password and
        // forgot-password wording.
        if (isFirst) {
            tvForgetByFirstTips.visibility = View.VISIBLE
            tv_tip2.text = "设置密码"
        } else {
            tvForgetByFirstTips.visibility = View.GONE
            tv_tip2.text = "忘记密码"
        }
        tvtel.setOnClickListener { PhoneUtils.dial("0000-00000000") }
        img_back.setOnClickListener { onBackPressedSupport() }
        btnsetpsdGo.setOnClickListener {
            mViewModel.setPsd(etSetPsdfirst.text, etsetpsdsecond.text, isFirst, phoneNumber, smsCode)
        }
        // Each eye icon flips its own selected state and passes the new value to eyeChange for its
        // own field only.
        imgEye1.setOnClickListener {
            imgEye1.isSelected = !imgEye1.isSelected
            val eyeState = imgEye1.isSelected
            eyeChange(eyeState, etSetPsdfirst)
        }
        imgEye2.setOnClickListener {
            imgEye2.isSelected = !imgEye2.isSelected
            val eyeState = imgEye2.isSelected
            eyeChange(eyeState, etsetpsdsecond)
        }
        checkViewEnableByTextRule(etSetPsdfirst, etsetpsdsecond)
        observe(mViewModel.stateLiveData, ::onNewState)
    }

    override fun onBackPressedSupport() {
        // With fromLogin true the back press does nothing, so back never closes this screen.
        if (!fromLogin) {
            super.onBackPressedSupport()
        }
    }

    /**
     * An empty vararg returns without attaching listeners.
     */
    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        if (et.isEmpty()) {
            return
        }
        // The listener ignores its arguments and reads both fields directly. It checks length
        // only, not content. For example, lengths 8 and 8 enable the button, 8 and 9 disable it,
        // and 7 and 7 disable it.
        val change: (CharSequence, Int, Int, Int) -> Unit = { _: CharSequence, _: Int, _: Int, _: Int ->
            btnsetpsdGo.isEnabled =
                    etSetPsdfirst.length() > 7
                            && etsetpsdsecond.length() > 7
                            && etSetPsdfirst.length() == etsetpsdsecond.length()
        }

        for (editText in et) {
            editText.setOnTextChangedListener(change)
        }

    }

    private fun onNewState(state: ForgetAndSetViewModel.ViewState) {
        loading(state.isLoading)
        toast(state.toastMsg)
        state.dialogMsg?.apply {
            // Code 600 shows a yes/no dialog whose yes action does nothing. Any other code shows a
            // single acknowledge button.
            when (state.dialogMsgCode) {
                600 -> {
                    showYifaMsgDialog(
                        this,
                        ResUtils.getString(R.string.yes), {}, negative = ResUtils.getString(R.string.no)
                    )
                }
                else -> {
                    showYifaMsgDialog(this, ResUtils.getString(R.string.i_know))
                }
            }
        }
        // On success, a login-started flow opens IndexActivity and finishes every other activity.
        // A non-first flow returns RESULT_OK with the phone number put back on the launching
        // intent. Every success path then finishes.
        if (state.setPwdSuccess) {
            if (fromLogin) {
                startActivity(Intent(this, IndexActivity::class.java))
                ActivityUtils.finishOtherActivities(IndexActivity::class.java, true)
            }
            if (!isFirst) {
                setResult(Activity.RESULT_OK, intent.putExtra(PHONE_NUMBER, phoneNumber))
            }
            finish()
        }
    }

    // Hide the soft keyboard when a touch lands outside the focused EditText.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus

            if (v is EditText) {
                val outLocation = intArrayOf(0, 0)
                v.getLocationOnScreen(outLocation)
                val left = outLocation[0]
                val top = outLocation[1]
                val bottom = top + v.height
                val right = left + v.width
                // The bounds are exclusive. For a field with left 100 and width 200, right is 300,
                // so a touch at rawX 300 counts as outside and hides the keyboard.
                if (ev.rawX <= left || ev.rawX >= right || ev.rawY <= top || ev.rawY >= bottom) {
                    KeyboardUtils.hideSoftInput(kodeinContext.value)
                }

            }
        }
        // The event is always passed on, so the touch still reaches its target after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        const val FROM_LOGIN_FIRST = "from_login_first"
        const val PHONE_NUMBER = "phone_number"
        const val IS_FIRST = "is_first"
        const val SMS_CODE = "sms_code"
    }
}
