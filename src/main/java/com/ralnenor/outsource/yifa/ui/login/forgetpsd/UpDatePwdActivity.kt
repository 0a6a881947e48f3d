/*
 * A password change screen where the old, new and confirm fields feed UpDatePwdViewModel, and the
 * view model's state stream drives the loading indicator, toasts, dialogs and closing the screen.
 * The dependency container inherits the parent one and adds two modules, and the view model is
 * resolved from it. binds wires the click handlers and the enable rule before it starts observing
 * state. Touch dispatch hides the keyboard when a press lands outside the focused text field.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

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
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import com.ralnenor.outsource.yifa.utils.eyeChange
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import kotlinx.android.synthetic.main.first_set_activity.*
import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

class UpDatePwdActivity : BaseActivity() {

    override val kodein: Kodein by retainedKodein {
        // Inherit the parent container, then add the login API and password-setting modules
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(firstSetKodeinModule)
    }


    /**
     * Delegated resolution from the container, so the instance is obtained on first access inside
     * binds.
     */
    private val mViewModel by instance<UpDatePwdViewModel>()

    override val layoutResId: Int = R.layout.first_set_activity

    override fun binds() {

        //返回
        img_back.setOnClickListener {
            onBackPressedSupport()
        }

        btnFirstSetGo.setOnClickListener {
            // Argument order is old, new, confirm.
            mViewModel.setPsd(
                etFirstSetOld.text,
                etFirstSetfirst.text,
                etFirstSetsecond.text
            )
        }

        tvtel.setOnClickListener {
            PhoneUtils.dial("0000-00000000")
        }

        // Each eye icon flips its own selected flag and passes it to eyeChange for its matching
        // field.
        imgEye1.setOnClickListener {
            imgEye1.isSelected = !imgEye1.isSelected
            eyeChange(imgEye1.isSelected, etFirstSetOld)
        }

        imgEye2.setOnClickListener {
            imgEye2.isSelected = !imgEye2.isSelected
            eyeChange(imgEye2.isSelected, etFirstSetfirst)
        }

        imgEye3.setOnClickListener {
            imgEye3.isSelected = !imgEye3.isSelected
            eyeChange(imgEye3.isSelected, etFirstSetsecond)
        }

        checkViewEnableByTextRule(etFirstSetOld,etFirstSetfirst, etFirstSetsecond)

        observe(mViewModel.stateLiveData, ::onNewState)

    }

    /**
     * One listener is shared by all passed fields. It ignores its arguments and reads the three
     * fields directly, so the vararg only chooses which edits trigger the check. The button is
     * enabled when every field has more than 7 characters and the new and confirm lengths match.
     * For example, lengths 8/8/8 enable it and 8/8/9 do not. Only lengths are compared, not
     * contents.
     */
    private fun checkViewEnableByTextRule(vararg et: ClearEditText) {
        // With no fields passed, no listener is attached and the button keeps its current enabled
        // state.
        if (et.isEmpty()) return

        val listener: (CharSequence, Int, Int, Int) -> Unit = { _, _, _, _ ->
            btnFirstSetGo.isEnabled = etFirstSetfirst.length() > 7 &&
                    etFirstSetsecond.length() > 7 &&
                    etFirstSetfirst.length() == etFirstSetsecond.length()&&etFirstSetOld.length()>7
        }

        for (editText in et) {
            editText.onTextChangedListener = listener
        }

    }



    private fun onNewState(state: UpDatePwdViewModel.ViewState) {
        loading(state.isLoading)

        toast(state.toastMsg)

        state.dialogMsg?.let {
            // Code 600 gets a dialog with yes and no buttons. Any other code gets a single
            // acknowledge button.
            when(state.dialogMsgCode){
                600->showYifaMsgDialog(it, ResUtils.getString(R.string.yes),
                    null, ResUtils.getString(R.string.no))
                else->showYifaMsgDialog(it, ResUtils.getString(R.string.i_know))
            }
        }

        // Finishing happens after the toast and dialog calls for the same state.
        if (state.updateSuccess) {
            finish()
        }

    }


    /**
     * 解决EditText占用全屏时点击其他位置不能收起键盘
     * @param ev MotionEvent
     * @return Boolean
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outLocation = IntArray(2)
                v.getLocationOnScreen(outLocation)
                val outLeft = outLocation[0]
                val outTop = outLocation[1]
                val outBottom = outTop + v.height
                val outRight = outLeft + v.width
                // The comparisons are strict, so a press exactly on the field's edge counts as
                // outside and hides the keyboard.
                if (ev.rawX > outLeft && ev.rawX < outRight && ev.rawY > outTop && ev.rawY < outBottom) {
                    //点击在输入框内，不处理
                } else {
                    //点击在输入框外，收起键盘
                    KeyboardUtils.hideSoftInput(kodeinContext.value)

                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }
}
