package com.ralnenor.lib.base.mvvm.view.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.R
import com.ralnenor.lib.base.ext.canSetRequestedOrientation
import com.meltaria.slidebacklib.registerSlideBack
import com.meltaria.slidebacklib.unregisterSlideBack

/**
 * 基本的 [AppCompatActivity], 不使用 mvp mvvm 框架。
 */
abstract class BaseActivity : InjectionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity is created in portrait. The call goes through
        // the override below, so it is skipped when canSetRequestedOrientation() is false.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        supportActionBar?.hide()

        // An empty block keeps the default bar setup. Subclasses change it by overriding
        // initImmersionBar.
        initImmersionBar {}
        // A slide-back gesture is routed to the same back handling as the back key. It is
        // unregistered in onDestroy.
        registerSlideBack {
            onBackPressedSupport()
        }
        binds()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This runs on every window attach, not only the first, so startLoad may be called more
        // than once.
        startLoad()
    }

    /**
     * 使用沉浸式, 沉浸式将认为 id 为 `titleViewId` 的视图为状态栏区域，
     * 并自动根据状态栏颜色切换深色模式。
     */
    protected open fun initImmersionBar(block: ImmersionBar.() -> Unit) {
        ImmersionBar.with(this)
            .titleBar(R.id.titleViewId)
            .autoDarkModeEnable(true)
            .also(block)
            .init()
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (canSetRequestedOrientation()) {
            super.setRequestedOrientation(requestedOrientation)
        }
    }

    /** 布局文件 */
    protected abstract val layoutResId: Int
    override fun onDestroy() {
        super.onDestroy()
        unregisterSlideBack()
    }

    /**
     * 视图绑定调用的方法
     * 注意：
     * 此方法在 [onCreate] 方法中触发,
     * 此时视图还未出现, 但已加载到内存中.
     * 此时 view 的 width, height, x, y 等属性均为 0.
     */
    protected open fun binds() {}

    /**
     * 开始加载数据调用的方法
     * 注意：
     * 此方法在 [onAttachedToWindow] 被调用.
     * 此时视图已出现在用户视网膜上.
     * 可以通过调用 view 的 width/height/x/y 属性, 来进行网格布局.
     */
    protected open fun startLoad() {}

}
