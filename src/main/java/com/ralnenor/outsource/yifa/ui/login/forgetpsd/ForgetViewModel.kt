/*
 * Drives a password-recovery flow: it checks a phone number locally, asks the repository whether
 * the number is registered, requests an SMS code, runs a resend countdown and finally validates
 * the entered code. Each step posts a brand-new ViewState into stateLiveData, so any field it does
 * not set falls back to its default. The countdown is published separately through
 * verificationCodeTipsLiveData. getVerificationCode starts the countdown only after the code
 * request succeeds, while forgetNext stands on its own and reports the result through
 * verificationSuccess or a dialog.
 */
package com.ralnenor.outsource.yifa.ui.login.forgetpsd

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.RegexUtils
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.mvvm.viewmodel.BaseViewModel
import com.ralnenor.lib.base.net.NetException
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ForgetViewModel(
    private val repo: LoginRepository
) : BaseViewModel() {
    companion object {
        /**
         * Both the starting value of the countdown and the number of one-second ticks, so a
         * countdown runs for about 60 seconds.
         */
        const val COUNTDOWN_SECONDS = 60
    }

    /**
     * Seeded with a default ViewState so that the non-null checks before every post pass.
     */
    val stateLiveData: MutableLiveData<ViewState> = MutableLiveData<ViewState>(ViewState())

    /**
     * Holds the remaining countdown seconds and starts at 0, which lets the countdown's non-null
     * checks pass before the first post.
     */
    val verificationCodeTipsLiveData: MutableLiveData<Int> = MutableLiveData(0)

    /**
     * Blank numbers, or numbers that fail the simple mobile pattern, produce only a toast and
     * never reach the repository.
     */
    fun getVerificationCode(phoneNumber: CharSequence?) {
        if (phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)) {
            // A state must already be present before a new one is posted
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(
                    toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail)
                )
            )

            return
        }

        viewModelScope.launch {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            // Because the whole state is replaced, this also clears any toast or dialog left over
            // from an earlier attempt.
            stateLiveData.postValue(ViewState(isLoading = true))

            // The success branch is empty on purpose, so control falls through to the code request
            // below. A failure shows a dialog and returns, so no SMS is requested.
            when (val result: Results<Any> =
                repo.systemPhoneExist(phoneNumber.toString())) {
                is Results.Success<Any> -> {

                }
                is Results.Failure -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    stateLiveData.postValue(
                        ViewState(
                        dialogMsg = result.error.message)
                    )

                    return@launch
                }
            }

            // Only a successful send starts the countdown. A failure is shown as a toast rather
            // than as a dialog.
            when (val result: Results<Any> =
                repo.getVerificationCode(phoneNumber.toString())
            ) {
                is Results.Success<Any> ->
                    startCountdown4VerificationCode()

                is Results.Failure -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    stateLiveData.postValue(
                        ViewState(
                        toastMsg = result.error.message))
                }

            }
        }
    }

    /**
     * Runs in its own coroutine, and its first post replaces the loading state with the success
     * toast.
     */
    private fun startCountdown4VerificationCode() {
        viewModelScope.launch {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(
                    toastMsg = ResUtils.getString(R.string.verification_code_send_success)
                )
            )
            verificationCodeTipsLiveData.value
                ?: throw NullPointerException("MutableLiveData<${Int::class.javaObjectType}> not contain value.")
            verificationCodeTipsLiveData.postValue(COUNTDOWN_SECONDS)

            // Each tick waits one second, reads the current value and posts one less. Starting
            // from 60, the value reaches 0 after 60 ticks.
            repeat(COUNTDOWN_SECONDS) {
                delay(1000)
                val remaining = verificationCodeTipsLiveData.value
                    ?: throw NullPointerException("MutableLiveData<${Int::class.javaObjectType}> not contain value.")
                verificationCodeTipsLiveData.postValue(
                    remaining - 1
                )
            }
        }
    }

    /**
     * Uses the same local phone check as getVerificationCode. The code itself is not checked here
     * and is passed on as its string form.
     */
    fun forgetNext(phoneNumber: CharSequence?, code: CharSequence?) {
        if (phoneNumber.isNullOrBlank() || !RegexUtils.isMobileSimple(phoneNumber)) {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(
                ViewState(
                    toastMsg = ResUtils.getString(R.string.phone_number_local_check_fail)
                )
            )

            return
        }

        viewModelScope.launch {
            stateLiveData.value
                ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
            stateLiveData.postValue(ViewState(isLoading = true))

            when (val result: Results<Any> =
                repo.systemSmsCodeValid(phoneNumber.toString(), code.toString())
            ) {
                is Results.Success<Any> -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    // verificationSuccess tells the observer that the code was accepted. The
                    // server's message is shown as a toast.
                    stateLiveData.postValue(
                        ViewState(
                        verificationSuccess = true,
                        toastMsg = result.msg)
                    )
                }

                is Results.Failure -> {
                    stateLiveData.value
                        ?: throw NullPointerException("MutableLiveData<${ViewState::class.java}> not contain value.")
                    // API errors also carry their numeric code in dialogMsgCode. Any other error
                    // shows only its message.
                    when (val error = result.error){
                        is NetException.Api -> stateLiveData.postValue(
                            ViewState(
                            dialogMsg = error.message,
                            dialogMsgCode = error.code))
                        else -> stateLiveData.postValue(
                            ViewState(
                            dialogMsg = result.error.message))
                    }
                }

            }
        }
    }

    /**
     * Every field has a default, so each post names only the fields it needs.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val toastMsg: String? = null,
        val dialogMsg: String? = null,
        val dialogMsgCode: Int? = null,

        val verificationSuccess: Boolean = false,
    )
}
