/*
 * Shows and hides one shared spinner popup for Context.loading and Fragment.loading, holding it
 * only through a weak reference so it can be collected once nothing else holds it. showLoading
 * makes a new popup whenever the held one is gone or was built for another context, then shows it
 * on that context's UI thread. dismissLoading hides whatever popup is still held. The popup starts
 * its spinner after showing and stops it after dismissing.
 */
package com.ralnenor.lib.base.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.ralnenor.lib.base.R
import java.lang.ref.WeakReference
import razerdp.basepopup.BasePopupWindow

internal object LoadingUtils {

    /**
     * May be cleared by the garbage collector at any time; after that loading reads null and the
     * next showLoading builds a fresh popup.
     */
    private var loadingWeak: WeakReference<LoadingPopup>? = null

    private val loading: LoadingPopup?
        get() = loadingWeak?.get()

    @Synchronized
    fun showLoading(context: Context, allowManualDismiss: Boolean = true) {
        // A cleared reference gives a null context, which never equals the given context, so a
        // popup is also rebuilt after collection.
        if (loading?.context != context) loadingWeak = WeakReference(LoadingPopup(context))
        // A popup already on screen is left as it is, so repeated calls neither show it twice nor
        // change its dismiss setting.
        if (loading?.isShowing == false) loading?.also { loading ->
            loading.allowManualDismiss(allowManualDismiss)
            loading.context?.runOnUiThread { loading.showPopupWindow() }
        }
    }

    /**
     * Does nothing when no popup is held.
     */
    fun dismissLoading() {
        loading?.also { loading ->
            loading.context?.runOnUiThread { loading.dismiss() }
        }
    }

    internal class LoadingPopup(context: Context) : BasePopupWindow(context) {

        private val ivCircularProgress: ImageView by lazy {
            contentView.findViewById(R.id.ivCircularProgress)
        }

        private val progressDrawable: CircularProgressDrawable by lazy {
            createProgressDrawable(context)
        }

        /**
         * Sets the spinner drawable into the image view once, before any show.
         */
        init {
            // 去掉默认背景
            background = null
            ivCircularProgress.setImageDrawable(progressDrawable)
        }

        /**
         * The layout must contain a view with id ivCircularProgress, or the image view lookup in
         * init fails.
         */
        override fun onCreateContentView(): View = createPopupById(R.layout.circular_progress_layout)

        /**
         * One flag sets both outside-tap and back-key dismissal.
         */
        fun allowManualDismiss(outSideDismiss: Boolean) {
            // 点击窗口外部是否能关闭
            this.isOutSideDismiss = outSideDismiss
            // 是否允许返回按键退出
            this.isBackPressEnable = outSideDismiss
        }

        override fun showPopupWindow() {
            super.showPopupWindow()
            progressDrawable.start()
        }

        override fun dismiss() {
            super.dismiss()
            progressDrawable.stop()
        }
    }
}

/**
 * 展示Loading
 * @param isLoading                 是否展示
 * @param allowManualDismiss        是否允许手动取消，默认可手动取消
 */
fun Context.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    if (isLoading) LoadingUtils.showLoading(this, allowManualDismiss)
    else LoadingUtils.dismissLoading()

/**
 * 展示Loading
 * @param isLoading                 是否展示
 * @param allowManualDismiss        是否允许手动取消，默认可手动取消
 */
fun Fragment.loading(isLoading: Boolean, allowManualDismiss: Boolean = true) =
    requireActivity().loading(isLoading, allowManualDismiss)

/**
 * The spinner drawn by the loading popup.
 */
internal fun createProgressDrawable(context: Context) =
    CircularProgressDrawable(context).apply { setStyle(CircularProgressDrawable.LARGE) }
