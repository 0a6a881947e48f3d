/*
 * Shows the current, production and development environment settings as formatted JSON and lets
 * the user switch to production or development by tapping that text. A tap replaces the shared
 * current environment, restarts at the login screen in a fresh task and finishes this screen.
 * finish then stores the current environment as JSON in MMKV, so it is saved whenever this screen
 * finishes.
 */
package com.ralnenor.outsource.yifa.ui.debug

import android.content.Intent
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.MMKVKey
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener

class DebugActivity : BaseActivity() {

    override val layoutResId = R.layout.debug_layout

    override fun binds() {
        findViewById<TitleBar>(R.id.titleViewId)
            .setOnTitleBarListener({ onBackPressedSupport() })

        findViewById<TextView>(R.id.tvDebugCurrentUrl).text =
            "--- 当前环境 ---\n${JsonUtils.formatJson(GsonUtils.toJson(CommonConstant.CURRENT_ENV))}"
        findViewById<TextView>(R.id.tvDebugUrlChangeProduce).text =
            "--- 生产环境 ---\n${JsonUtils.formatJson(GsonUtils.toJson(CommonConstant.Environment.produce()))}"
        findViewById<TextView>(R.id.tvDebugUrlChangeDevelop).text =
            "--- 开发环境 ---\n${JsonUtils.formatJson(GsonUtils.toJson(CommonConstant.Environment.develop()))}"
        findViewById<TextView>(R.id.tvDebugUrlChangeProduce).setOnClickListener {
            CommonConstant.CURRENT_ENV = CommonConstant.Environment.produce()
            Intent(this@DebugActivity, LoginActivity::class.java).run {
                // Clearing the task drops every earlier screen, so nothing built against the old
                // environment stays on the back stack.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                this@DebugActivity.startActivity(this)
            }
            this.finish()
        }
        findViewById<TextView>(R.id.tvDebugUrlChangeDevelop).setOnClickListener {
            CommonConstant.CURRENT_ENV = CommonConstant.Environment.develop()
            Intent(this@DebugActivity, LoginActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                this@DebugActivity.startActivity(this)
            }
            this.finish()
        }
    }

    override fun finish() {
        super.finish()
        // This also runs when the user leaves without switching, so the unchanged environment is
        // saved again.
        MMKVUtils.INSTANCE.encode(MMKVKey.CURRENT_ENV, GsonUtils.toJson(CommonConstant.CURRENT_ENV))
    }
}
