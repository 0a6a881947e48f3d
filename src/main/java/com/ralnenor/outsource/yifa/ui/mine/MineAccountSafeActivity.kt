/*
 * Account-security screen whose password entry picks a destination by the stored initPassword
 * flag.
 */
package com.ralnenor.outsource.yifa.ui.mine

import android.content.Intent
import android.widget.TextView
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetAndSetActivity
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.UpDatePwdActivity
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener

class MineAccountSafeActivity : BaseActivity() {

    override val layoutResId: Int = R.layout.mine_account_safe_activity

    override fun binds() {
        findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener { onBackPressedSupport() }
        val tvNewPassword: TextView = findViewById(R.id.tvAccountSafePsd)
        tvNewPassword.setOnClickListener {
            // Only the exact string "1" opens the update screen. Any other value, including null,
            // opens ForgetAndSetActivity with IS_FIRST set to true.
            if (GlobalData.userInfo.initPassword == "1") {
                val intent = Intent(this, UpDatePwdActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, ForgetAndSetActivity::class.java)
                intent.putExtra(ForgetAndSetActivity.IS_FIRST, true)
                startActivity(intent)
                // Only the set-password path closes this screen, so going back from there skips
                // it.
                finish()
            }
        }
    }

}
