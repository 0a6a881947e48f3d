package com.ralnenor.lib.base.mvvm.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.gyf.immersionbar.ImmersionBar
import com.ralnenor.lib.base.R

/**
 * 基本的 [Fragment], 不使用 mvp mvvm 框架。
 */
abstract class BaseFragment : InjectionFragment() {

    /**
     * 布局文件
     */
    protected abstract val layoutResId: Int

    /**
     * Final so every subclass inflates only its layout resource. attachToRoot is false because the
     * fragment manager adds the view itself.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super, so any base view setup is already done when binds runs.
        binds()
    }

    /**
     * 视图加载好，开始加载网络、数据处理请求
     */
    @CallSuper
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // startLoad follows the lazy-init callback rather than onViewCreated, so loading waits
        // until the fragment's lazy init fires.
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

    /**
     * 视图绑定调用的方法
     * 注意：
     * 此方法在 [onViewCreated] 方法中触发,
     * 此时视图还未出现, 但已加载到内存中.
     * 此时 view 的 width, height, x, y 等属性均为 0.
     */
    @CallSuper
    protected open fun binds() {}

    /**
     * 开始加载数据调用的方法
     * 注意：
     * 此方法在 [onLazyInitView] 被调用.
     * 此时视图已出现在用户视网膜上.
     * 可以通过调用 view 的 width/height/x/y 属性, 来进行网格布局.
     */
    @CallSuper
    protected open fun startLoad() {}

}
