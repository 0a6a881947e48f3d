/*
 * Runs one-time, process-wide setup when the app starts. It sets up a Kodein container that joins
 * AndroidX bindings with the Retrofit module, and keeps a static handle to the running
 * application. onCreate then sets up logging, MMKV storage, SmartRefreshLayout defaults, an
 * activity lifecycle listener, blankj Utils and Stetho, in that order.
 */
package com.ralnenor.lib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.blankj.utilcode.util.Utils
import com.facebook.stetho.Stetho
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.ralnenor.lib.base.di.retrofitKodeinModule
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import timber.log.Timber

abstract class BaseApplication : MultiDexApplication(), KodeinAware {
    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: BaseApplication
    }

    /**
     * Kodein.lazy builds the bindings on first retrieval, after the application object is fully
     * constructed.
     */
    override val kodein: Kodein = Kodein.lazy {
        import(androidXModule(this@BaseApplication))
        import(retrofitKodeinModule)
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Runs first so a Timber tree is planted before later steps log. Called with the default,
        // so the disk CSV adapter is the one added.
        initLogger()
        initMMKV()
        initSmartRefresh()
        initCustomLifecycleCallbacks()
        Utils.init(this)
        Stetho.initializeWithDefaults(this)
    }

    // Debug logs go to logcat, otherwise logs are written to disk as CSV
    private fun initLogger(isDebug: Boolean = false) {
        if (isDebug) {
            Logger.addLogAdapter(
                AndroidLogAdapter(
                    PrettyFormatStrategy.newBuilder()
                        .showThreadInfo(true)
                        .methodCount(2)
                        .methodOffset(5)
                        .tag("LOGGER")
                        .build()
                )
            )
        } else {
            Logger.addLogAdapter(
                DiskLogAdapter(
                    CsvFormatStrategy.newBuilder()
                        .tag("LOGGER_RELEASE")
                        .build()
                )
            )
        }
        // Planted in both branches, so Timber output reaches logcat either way; each extra
        // initLogger call adds another tree and adapter.
        Timber.plant(object : Timber.DebugTree() {})
        // A null tag leaves DebugTree to derive the tag from the calling class.
        Timber.tag(null).d("timber log init successfully, isDebug = $isDebug")
    }

    private fun initMMKV() {
        // Returns MMKV's root directory path and must run before any MMKV instance is opened.
        val result = MMKV.initialize(this)
        Timber.tag(null).d("mmkv init successfully, root dir = $result")
    }

    private fun initSmartRefresh() {
        // These static creators apply to every SmartRefreshLayout created afterwards that sets no
        // header or footer of its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer
            ClassicsFooter(context)
        }
    }

    private fun initCustomLifecycleCallbacks() {
        // Registered on the application, so these handlers receive events from every activity in
        // the process.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
