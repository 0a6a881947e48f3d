/*
 * Shows the role-choice start screen and reacts to the auto-login result from LauncherViewModel.
 * The Kodein container extends the parent container and adds the login API and launcher modules;
 * mViewModel is resolved from it. binds() points all three role cards at the login screen and
 * attaches the hidden debug tap counter to the app icon. It also observes the view model's
 * auto-login and view-state LiveData. Auto-login hides the content while it runs and replaces this
 * screen with IndexActivity on success.
 */
package com.ralnenor.outsource.yifa.ui.launcher

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SnackbarUtils
import com.google.android.material.snackbar.Snackbar
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.debug.DebugActivity
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.LoginActivity
import com.ralnenor.outsource.yifa.ui.login.loginApiKodeinModule
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class LauncherActivity : BaseActivity() {

    /**
     * 依赖注入
     */
    override val kodein: Kodein = Kodein.lazy {
        // Extending the parent keeps its bindings reachable, and the launcher module supplies the
        // LauncherViewModel binding that mViewModel needs.
        extend(parentKodein)
        import(loginApiKodeinModule)
        import(launcherKodeinModule)
    }

    /**
     * ViewModel
     */
    private val mViewModel: LauncherViewModel by instance()

    /**
     * 布局文件
     */
    override val layoutResId: Int = R.layout.launcher_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 判断当前任务是否是root task,如果不是就关闭Activity
        if (!isTaskRoot) {
            finish()
        }
    }

    override fun binds() {
        // 老板角色选择
        findViewById<CardView>(R.id.cvLauncherSelectRoleBoss).setOnClickListener { intent2LoginAct() }

        // 员工角色选择
        findViewById<CardView>(R.id.cvLauncherSelectRoleStaff).setOnClickListener { intent2LoginAct() }

        // 管理员角色选择
        findViewById<CardView>(R.id.cvLauncherSelectRoleManager).setOnClickListener { intent2LoginAct() }

        // 快速点击7次app图标弹出调试设置页面入口
        findViewById<ImageView>(R.id.ivLauncherSelectRoleIcon).setOnClickListener(debugClickListener)

        /**
         * 执行自动登陆的逻辑
         */
        observe(mViewModel.getAutoLoginLiveData(), ::autoLogin)

        /**
         *  监听ViewState的变化
         */
        observe(mViewModel.getStateLiveData(), ::onNewState)
    }

    /**
     * 自动登陆
     * @param data LauncherViewModel.AutoLoginData
     */
    private fun autoLogin(data: LauncherViewModel.AutoLoginData) {
        // 跟随着自动登陆的状态
        findViewById<ConstraintLayout>(R.id.clLauncherContentLayout).visibility = if (data.autoLogin) {
            // data.autoLogin true hides the role cards so they do not flash before the result
            // arrives.
            View.GONE
        } else {
            View.VISIBLE
        }

        if (data.loginSuccess) {
            val intent = Intent(this, IndexActivity::class.java)
            startActivity(intent)
            // Finishing here keeps Back from returning to the role screen after a successful
            // login.
            finish()
        }
    }

    /**
     * 监听ViewState的变化
     * @param state LauncherViewModel.ViewState
     */
    private fun onNewState(state: LauncherViewModel.ViewState) {
        // toast可以放这里处理
        loading(state.isLoading)
        // Called on every state emission, so each new ViewState passes its toastMsg on.
        toast(state.toastMsg)
    }

    /**
     * 跳转到登录
     */
    private fun intent2LoginAct() {
        // The launcher is not finished, so Back from login returns to the role choice.
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    /**
     * 调试视图点击监听
     */
    private val debugClickListener by lazy {
        object : View.OnClickListener {

            /**
             * 调试界面点击次数
             */
            private var debugClickNum = 0

            private val snack: Snackbar by lazy {
                SnackbarUtils.with(findViewById<ImageView>(R.id.ivLauncherSelectRoleIcon))
                    .setMessage("是否进入开发者调试设置页面？")
                    .setAction("进入", object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(this@LauncherActivity, DebugActivity::class.java)
                            startActivity(intent)
                        }
                    }).show()
            }

            /**
             * Example: seven taps for which isFastClick() returns true bring the counter to 7 and
             * show the prompt. An eighth fast tap makes it 8, and the prompt does not appear again
             * until a slow tap resets the count to 0.
             */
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

}
