/*
 * Looks up an account's phone number from an 18-character ID number and returns it to the caller
 * as an activity result. binds wires the views and feeds view-model states into onNewState, which
 * shows a found number masked and turns the confirm button into a return-to-login action; editing
 * the ID away from 18 characters undoes that.
 */
package com.ralnenor.outsource.yifa.ui.login.retrieve

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PhoneUtils
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import kotlinx.android.synthetic.main.retrieve_activity.*
import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance

class RetrieveActivity : BaseActivity() {
    /**
     * Extends the parent container and adds the login API and retrieve modules, so the view model
     * binding used below can resolve its dependency.
     */
    override val kodein by retainedKodein {
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(retrieveKodeinModule)
    }
    private val mViewModel: RetrieveViewModel by instance()

    override val layoutResId: Int = com.ralnenor.outsource.yifa.R.layout.retrieve_activity
    override fun binds() {
        findViewById<ImageView>(R.id.img_back).setOnClickListener { onBackPressedSupport() }

        // Kept in a variable so the text listener can restore it after onNewState has replaced the
        // button's listener.
        val confirmClickListener = View.OnClickListener {
            mViewModel.retrievePhoneNumberByIDNumber(etRetrieveIDNumber.text)
        }

        findViewById<LinearLayout>(R.id.tvtel).setOnClickListener {
            PhoneUtils.dial("0123-12345678")
        }

        etRetrieveIDNumber.setOnTextChangedListener { charSequence, _, _, _ ->

            // Confirm is only enabled for a full 18-character ID number
            if (charSequence.length == 18) {
                btnRetrieveConfirm.isEnabled = true
            } else {
                // Any length other than 18 resets the button label, listener and shown number, so
                // a number found for an earlier ID can't be returned after the ID changes.
                btnRetrieveConfirm.isEnabled = false
                btnRetrieveConfirm.setText(R.string.confirm)
                btnRetrieveConfirm.setOnClickListener(confirmClickListener)
                llRetrievePhoneNumberLayout.visibility = View.GONE
            }
        }

        btnRetrieveConfirm.setOnClickListener(confirmClickListener)

        observe(mViewModel.stateLiveData, ::onNewState)

    }

    private fun onNewState(state: RetrieveViewModel.ViewState) {
        loading(state.isLoading)

        toast(state.toastMsg)

        state.dialogMsg?.let {
            showYifaMsgDialog(it, ResUtils.getString(R.string.i_know))
        }

        // A non-null number switches the button to go-login; its click puts the unmasked number
        // under LoginActivity.PHONE_NUMBER in this activity's intent, sets it as an OK result and
        // finishes.
        state.phoneNumber?.let { phoneNumber ->
            llRetrievePhoneNumberLayout.visibility = View.VISIBLE
            tvRetrievePhoneNumber.text = StringFormatUtils.formatPhoneAsterisk(phoneNumber)
            btnRetrieveConfirm.setText(R.string.go_login)
            btnRetrieveConfirm.setOnClickListener {
                setResult(Activity.RESULT_OK, intent.putExtra(LoginActivity.PHONE_NUMBER, phoneNumber))

                finish()
            }
        }

    }



    /**
     * On a touch-down outside the on-screen bounds of a focused EditText the soft keyboard is
     * hidden; the event is always passed on to the normal dispatch afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view: View? = currentFocus
            if (view is EditText) {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                val left = location[0]
                val top = location[1]
                val bottom = top + view.height
                val right = left + view.width
                val x = ev.rawX
                val y = ev.rawY
                if (!(x > left && x < right && y > top && y < bottom)) {
                    KeyboardUtils.hideSoftInput(kodeinContext.value)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
