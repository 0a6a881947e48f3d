/*
 * Hosts a WebView for signing and real-name pages, loading its start address either from a
 * realnameUrl query parameter on the launch Uri or from a "url" extra, and reloading whenever a
 * new intent arrives. Pages call back through methods exposed to JavaScript as "android", and
 * navigation to js, jsbridge or the two app schemes is caught to toast a sign or verification
 * result and finish. File chooser requests and activity or permission results go to
 * WBH5FaceVerifySDK first; only when it declines does the activity keep the callback and launch
 * video capture itself. onPageStarted records the loading address that loginUser later checks, and
 * the chooser stores callbacks that onActivityResult answers and clears.
 */
package com.ralnenor.outsource.yifa.ui.web.esign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PhoneUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.utils.openExternalPreview
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.openWebESign
import com.ralnenor.outsource.yifa.utils.showShare

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_h5_esign.*

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class H5Activity: BaseActivity()
{
    /**
     * The two scheme constants are matched by prefix in shouldOverrideUrlLoading, and
     * FILE_CHOOSER_RESULT_CODE is the request code recordVideo starts with and onActivityResult
     * checks for.
     */
    companion object {
        const val SCHEMA_REAL = "yifaappandroid2://yifa/realBack"
        const val SCHEMA_SIGN = "yifaappandroid2://yifa/signBack"
        private const val FILE_CHOOSER_RESULT_CODE = 10000
    }

    /**
     * Set only the first time a "url" extra is loaded, so later intents keep the first address; it
     * is reloaded when a signCallback arrives while viewFile is true.
     */
    var curUrl: String? = null

    // 当前主框架正在加载的页面地址
    @Volatile
    private var loadingPageUrl: String? = null

    //5.0以下
    var uploadMessage: ValueCallback<Uri>? = null

    //5.0以上
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Read from the "view_file" extra, false when absent; when true, a signCallback navigation
     * returns to curUrl instead of reporting a result.
     */
    var viewFile = false

    // 页面开始加载的时间
    var time: Long = System.currentTimeMillis()

    override val layoutResId = R.layout.activity_h5_esign

    /**
     * Wires title and close views, configures WebView settings, cookies and both clients, lets the
     * face verification SDK apply its settings, loads the intent's address, and finally exposes
     * this activity to page scripts.
     */
    override fun binds() {
        super.binds()
        findViewById<ImageView>(R.id.ivWebPageBack).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.tvWebPageClose).setOnClickListener {
            super.onBackPressedSupport()
        }

        // The close text shows only while the WebView has history to go back to, so on the first
        // page only the back arrow is visible.
        mWebView.setOnPageFinishedListener { view, _ ->
            findViewById<TextView>(R.id.tvWebPageClose).visibility = if (view.canGoBack()) View.VISIBLE else View.GONE
        }
        mWebView.setOnReceivedTitleListener { _, title ->
            findViewById<TitleBar>(R.id.tbWebPageTitleBar).setTitle(title)
        }

        val setting = mWebView.settings

        //支持javascript
        setting.javaScriptEnabled = true
        setting.domStorageEnabled = true
        // 8L * 1024 * 1024 is 8,388,608 bytes, an 8 MiB app cache limit.
        setting.setAppCacheMaxSize(8L * 1024 * 1024)
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        //设置访问File文件
        setting.allowFileAccess = true

        // 设置缓存路径
        setting.setAppCacheEnabled(true)
        setting.setAppCachePath(application.cacheDir.absolutePath)
        // 支持数据库
        setting.databaseEnabled = true
        // 不使用缓存
        setting.cacheMode = WebSettings.LOAD_NO_CACHE
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }


        // Cookies are accepted in general; third-party cookies can only be enabled per WebView
        // from API 21, hence the version check.
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 导入5.X后的cookie
            cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        }
        cookieManager.setAcceptCookie(true)

        mWebView.webViewClient = MyWebViewClient()

        mWebView.webChromeClient = H5FaceWebChromeClient(this)

        // Runs after the settings above, so any setting it changes replaces the value set here.
        WBH5FaceVerifySDK.getInstance()!!.setWebViewSettings(mWebView, applicationContext)

        processExtraData()
        // Every @JavascriptInterface method below becomes callable from page script as
        // android.methodName(...); WebView invokes them on a background thread, not the UI thread.
        mWebView.addJavascriptInterface(this, "android")
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }

    override fun onStop() {
        super.onStop()
        mWebView.stopLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is torn down after the base class, and any exception during teardown is
        // ignored.
        try{
            if (mWebView != null) {
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }catch (e:Exception){

        }

    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent is what lets processExtraData read the new data and extras
        // rather than the launch intent.
        setIntent(intent)
        processExtraData()
    }

    /*
     * 从intent的data或extra中取出地址并加载
     */
    private fun processExtraData() {
        // A Uri on the intent takes priority; the "url" extra is only read when there is no data
        // Uri.
        val intentData = intent.data
        Log.e("test", "===" + intentData)
        if (intentData != null) {
            //打开页面的URL
            val realnameUrl = intentData.getQueryParameter("realnameUrl")
            if (!TextUtils.isEmpty(realnameUrl)) {
                try {
                    mWebView.loadUrl(URLDecoder.decode(realnameUrl, "utf-8"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        } else {
            val url = intent.getStringExtra("url")
            viewFile = intent.getBooleanExtra("view_file", false)
            // Addresses starting with "alipay" are handed to another app and nothing is loaded; if
            // starting it throws, the exception is ignored and the address is loaded in the
            // WebView instead.
            if (url.startsWith("alipay")) {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                    startActivity(intent)
                    return
                } catch (e: java.lang.Exception) {
                }
            }
            if (curUrl == null) {
                curUrl = url
            }
            mWebView.loadUrl(url)
        }
    }


    @JavascriptInterface
    fun shareWeChat(json: String) {
        showShare(json)
    }

    @JavascriptInterface
    fun loginUser(): String {
        // Uses the host of the page currently loading; if no page has started or the address is
        // not http or https, OkHttp returns null and an empty string is returned.
        val host = loadingPageUrl?.toHttpUrlOrNull()?.host ?: return ""
        // Login data is returned only when that host is in the user's jsAllowList; any other page
        // gets an empty string.
        return if (!GlobalData.userInfo.jsAllowList.contains(host)) {
            ""
        } else {
            // Serialises the current session fields into one JSON object string for the page.
            val jsonStr = GsonUtils.toJson(
                mapOf(
                    "tokenN" to GlobalData.currentCookieToken,
                    "UserType" to GlobalData.loginRole,
                    "TK" to GlobalData.currentUserToken,
                    "ScXh" to GlobalData.currentMallId,
                    "JyhXh" to GlobalData.currentBusinessNumber,
                    "mobile" to GlobalData.loginPhoneNumber,
                )
            )
            Timber.i("loginUser")
            jsonStr
        }
    }


    @JavascriptInterface
    fun closeWebPage() {
        finish()
    }

    @JavascriptInterface
    fun showNativeNav() {
        // Views may only be changed on the UI thread, and this method is called from the
        // JavaScript thread, so the change is posted.
        runOnUiThread { findViewById<FrameLayout>(R.id.flWebPageNativeTitle).visibility = View.VISIBLE }
    }

    @JavascriptInterface
    fun aaa() {

    }

    @JavascriptInterface
    fun openNewWebPageEsign(url: String?) {
        // A null address from the page is ignored rather than opening an empty page.
        if (url == null) return
        openWebESign(url)
    }

    @JavascriptInterface
    fun openNewWebPage(url: String?) {
        if (url == null) return
        openWeb(url = url)
    }

    @JavascriptInterface
    fun openNewWebPageAndClose(url: String?) {
        if (url == null) return
        // Opens the new page first, then closes this one, so the new page replaces it.
        openWeb(url = url)
        finish()
    }

    @JavascriptInterface
    fun goBackHomepage() {
        // Starts IndexActivity and closes this page.
        startActivity(Intent(this, IndexActivity::class.java))
        finish()
    }

    @JavascriptInterface
    fun openPhoto(imageUrl: String?) {
        if (imageUrl == null) return

        openExternalPreview(imageUrl)
    }

    @JavascriptInterface
    fun callPhone(tel: String) {
        PhoneUtils.dial(tel)
    }

    /**
     * 有相机权限时启动录像，否则申请相机权限
     */
    fun recordVideo(activity: Activity) {
        //判断是否有相机权限
        if (EasyPermissions.hasPermissions(
                activity,
                Manifest.permission.CAMERA
            )
        ) {      //有权限，开始录制
            try {
                val intent1 = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // An EXTRA_VIDEO_QUALITY of 1 asks the capture app for high quality.
                intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent1.putExtra("android.intent.extras.CAMERA_FACING", 1)
                // The captured result comes back to onActivityResult with
                // FILE_CHOOSER_RESULT_CODE, where it answers the stored chooser callback.
                activity.startActivityForResult(intent1, FILE_CHOOSER_RESULT_CODE)

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else {
            EasyPermissions.requestPermissions(
                activity, "请同意使用相机功能",
                2,
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * 监控返回事件：实现手机上返回键与webview返回逻辑一致：
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key walks WebView history first and closes the activity only when none
        // remains; either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val wbH5FaceVerifySDK = WBH5FaceVerifySDK.getInstance()!!
        //这里为h5人脸核身activity返回作处理
        if (wbH5FaceVerifySDK.receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nobody to answer, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return
            }
            var result: Uri? = null
            // A Uri is taken only when the capture succeeded and returned data.
            if (data != null && resultCode == RESULT_OK) {
                result = data.data
            }
            if (uploadMessageAboveL != null) {
                if (resultCode == RESULT_OK) {
                    // Success without a Uri reports null and a cancel reports an empty array; the
                    // callback is then cleared so a later result cannot reach a stale one.
                    uploadMessageAboveL!!.onReceiveValue(if (null != result)
                        arrayOf(result) else null
                    )
                } else {
                    uploadMessageAboveL!!.onReceiveValue(arrayOf())
                }
                uploadMessageAboveL = null
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage!!.onReceiveValue(result)
                } else {
                    // A cancelled result reports Uri.EMPTY to the older single-Uri callback.
                    uploadMessage!!.onReceiveValue(Uri.EMPTY)
                }
                uploadMessage = null
            }
        }
    }

    /**
     * 权限结果回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The request code and grant results are not inspected: every permission result triggers
        // the SDK's recordVideo.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val wbH5FaceVerifySDK = WBH5FaceVerifySDK.getInstance()!!
        wbH5FaceVerifySDK.recordVideo(this)
    }

    private inner class MyWebViewClient() : WebViewClient() {
        /**
         * http and https are loaded by this WebView and return true; js and jsbridge are
         * dispatched on authority; the two app schemes report results; everything else except
         * alipays falls back to WebView handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
            Log.e("testtesttesttest", "要加载的地址:" + uri.scheme + "----- " + url + " ")
            if (uri.scheme == "http" || uri.scheme == "https") {
                view.loadUrl(url)
                return true
            } else if (uri.scheme == "js" || uri.scheme == "jsbridge") {
                if (uri.authority == "signCallback") {
                    if (viewFile) {
                        view.loadUrl(curUrl)
                        return true
                    }
                    // This is a substring test on the whole URL, so "signResult" anywhere in it
                    // selects the boolean parameter branch.
                    val signResultJudge = url.contains("signResult")
                    if (signResultJudge) {
                        val signResult = uri.getBooleanQueryParameter("signResult", false)
                        Toast.makeText(
                            this@H5Activity,
                            "签署结果：  signResult = $signResult"
                            , Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val signResultStr = if ("0" == uri.getQueryParameter("tsignCode")) "签署成功" else "签署失败"
                        Toast.makeText(
                            this@H5Activity,
                            "签署结果： $signResultStr"
                            , Toast.LENGTH_LONG
                        ).show()
                    }
                    finish()
                }
                // Only status=true finishes; false or missing status leaves the page open, and the
                // navigation is still suppressed by the final return true.
                if (uri.authority == "tsignRealBack") {
                    val verifycode = uri.getQueryParameter("verifycode")
                    val status = uri.getBooleanQueryParameter("status", false)
                    if (status) {
                        Toast.makeText(this@H5Activity, "认证成功", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            } else if (url.startsWith(SCHEMA_REAL)) { // 处理实名认证的返回
                val verifycode = uri.getQueryParameter("verifycode")
                val status = uri.getBooleanQueryParameter("status", false)
                if (status) {
                    Toast.makeText(this@H5Activity, "认证成功", Toast.LENGTH_LONG).show()
                    finish()
                }
            } else if (url.startsWith(SCHEMA_SIGN)) { // 处理签署协议的返回
                val signResultJudge = url.contains("signResult")
                if (signResultJudge) {
                    val signResult = uri.getBooleanQueryParameter("signResult", false)
                    Toast.makeText(this@H5Activity, "签署结果：  signResult = $signResult", Toast.LENGTH_LONG)
                        .show()
                } else {
                    val signResultStr = if ("0" == uri.getQueryParameter("tsignCode")) "签署成功" else "签署失败"
                    Toast.makeText(this@H5Activity, "签署结果： $signResultStr", Toast.LENGTH_LONG).show()
                }
                finish()
            } else {
                // alipays links are sent to another app; if that throws, false lets the WebView
                // try the address itself.
                if (uri.scheme == "alipays") {
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        startActivity(intent)
                        return true
                    } catch (e: java.lang.Exception) {
                    }
                }
                return false
            }
            // Every handled branch ends here, so the WebView does not navigate to these addresses.
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Any certificate error cancels the load; there is no path that proceeds.
            handler.cancel()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // loadingPageUrl is @Volatile because it is written here on the UI thread and read by
            // loginUser on the JavaScript thread.
            loadingPageUrl = url
            time = System.currentTimeMillis()
        }
    }

    /**
     * Keeps the activity it was built with so it can pass it to the SDK's video helpers.
     */
    inner class H5FaceWebChromeClient : WebChromeClient {
        private val activity: Activity


        constructor(activity: Activity) {
            this.activity = activity
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            findViewById<TitleBar>(R.id.tbWebPageTitleBar).setTitle(title)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return super.onConsoleMessage(consoleMessage)
        }

        //3.0以下调用该方法
        fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
            val wbH5FaceVerifySDK = WBH5FaceVerifySDK.getInstance()!!
            if (wbH5FaceVerifySDK.recordVideoForApiBelow21(
                    uploadMsg,
                    acceptType!!,
                    activity
                )
            ) {
                return
            }
            uploadMessage = uploadMsg
        }

        //3.0以上、5.0以下调用该方法（公开 SDK 中此方法隐藏，不能写 override；完整的框架类里它可见，仍被覆盖）
        @Suppress("VIRTUAL_MEMBER_HIDDEN")
        fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            val wbH5FaceVerifySDK = WBH5FaceVerifySDK.getInstance()!!
            if (wbH5FaceVerifySDK.recordVideoForApiBelow21(
                    uploadMsg,
                    acceptType!!,
                    activity
                )
            ) {
                return
            }
            uploadMessage = uploadMsg
        }

        //api 21及以上调用该方法
        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            // If the SDK handles the request, it owns the callback; otherwise the callback is
            // stored and video capture is started here.
            val wbH5FaceVerifySDK = WBH5FaceVerifySDK.getInstance()!!
            if (wbH5FaceVerifySDK.recordVideoForApi21(
                    webView,
                    filePathCallback,
                    activity,
                    fileChooserParams
                )
            ) {
                return true
            }
            uploadMessageAboveL = filePathCallback
            recordVideo(this@H5Activity)
            // Returning true tells WebView this code will answer filePathCallback, which
            // onActivityResult does.
            return true
        }
    }
}
