/*
 * Hosts one YifaWebView page whose URL, title and native-title visibility come from intent extras,
 * and exposes this activity to page script as "android" so the page can ask for photos, chats,
 * sharing, navigation and payments. binds() wires the web view's listeners, subscribes to
 * view-model state and the PayResultBean bus event, and registers the WeChat refresh receiver;
 * startLoad() then loads the URL. Payment outcomes, whether from the SDK callback onResult or from
 * the event bus via payResult, reach the page as a call to ylSdkPayResult with a
 * resultCode/resultInfo object. Lifecycle overrides forward resume and pause to the web view,
 * unregister the receiver and destroy the view.
 */
package com.ralnenor.outsource.yifa.ui.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PhoneUtils
import com.google.gson.JsonObject
import com.hjq.bar.TitleBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.main.helper.CustAttachmentUtils
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.ralnenor.lib.base.ext.destroyWebView
import com.ralnenor.lib.base.ext.intent2Browser
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.utils.OldWebUtil
import com.ralnenor.outsource.yifa.utils.openExternalPreview
import com.ralnenor.outsource.yifa.utils.openGalleryChooseMode
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.openWebESign
import com.ralnenor.outsource.yifa.utils.pictureSelector
import com.ralnenor.outsource.yifa.utils.showShare
import com.ralnenor.outsource.yifa.widget.YifaWebView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.allelio.more.pay.PayResult
import com.allelio.more.pay.PayResultBean
import com.allelio.more.pay.YiFaPayUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance
import timber.log.Timber
import java.io.IOException

/**
 * Implements PayResult so the activity can pass itself to YiFaPayUtils as both the context and the
 * listener that receives onResult.
 */
class YifaWebActivity : BaseActivity(), PayResult {

    companion object {
        /*
         * 启动 YifaWebActivity 的 Intent 参数
         */
        const val YIFA_WEB_TITLE = "yifa_web_title"
        const val YIFA_WEB_URL = "yifa_web_url"
        /**
         * Defaults to false, which keeps the native title strip gone until the page calls
         * showNativeNav.
         */
        const val YIFA_WEB_USE_NATIVE_TITLE = "yifa_web_use_native_title"
    }

    /**
     * The container is retained across configuration changes; it extends the parent container and
     * adds yifaWebKodeinModule, which is where mViewModel is resolved from.
     */
    override val kodein: Kodein by retainedKodein {
        extend(parentKodein)
        import(yifaWebKodeinModule)
    }
    private val mViewModel: YifaWebViewModel by instance()

    /**
     * Read once, on first access; null when the launching intent has no such extra.
     */
    private val webTitle: String? by lazy {
        intent.getStringExtra(YIFA_WEB_TITLE)
    }

    private val webUrl: String? by lazy {
        intent.getStringExtra(YIFA_WEB_URL)
    }

    private val useNativeTitle: Boolean by lazy {
        intent.getBooleanExtra(YIFA_WEB_USE_NATIVE_TITLE, false)
    }

    override val layoutResId: Int = R.layout.yifa_web_activity

    /**
     * Set only in regToWx; onDestroy unregisters wxReceiver only when it is non-null.
     */
    private var api: IWXAPI? = null
    private var wxReceiver: BroadcastReceiver? = null
    private val APP_ID = "YOUR_WECHAT_APP_ID"

    override fun binds() {
        findViewById<FrameLayout>(R.id.flWebPageNativeTitle).visibility =
            if (useNativeTitle) View.VISIBLE else View.GONE
        findViewById<TitleBar>(R.id.tbWebPageTitleBar).title = webTitle
        // The back arrow goes through the overridden onBackPressedSupport, so it steps back
        // through web history first.
        findViewById<ImageView>(R.id.ivWebPageBack).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.tvWebPageClose).setOnClickListener {
            // The close button calls super directly, skipping web history and leaving the page at
            // once.
            super.onBackPressedSupport()
        }
        // The close button appears only when there is history to go back through, and this is
        // re-checked after every page finishes loading.
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnPageFinishedListener { view, _ ->
            findViewById<TextView>(R.id.tvWebPageClose).visibility =
                if (view.canGoBack()) View.VISIBLE else View.GONE
        }
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnReceivedTitleListener { _, title ->
            findViewById<TitleBar>(R.id.tbWebPageTitleBar).title = title
        }
        // Returning true claims the chooser, so every branch answers filePathCallback (null on
        // cancel or on permission denial) and the page's file input is not left waiting.
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnShowFileChooserListener { _, filePathCallback, fileChooserParams ->
            requestCameraPermission({
                pictureSelector(
                    false,
                    openGalleryChooseMode(fileChooserParams.acceptTypes),
                    false,
                    fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                    onResult = { list ->
                        filePathCallback.onReceiveValue(list.map {
                            // Each selected path becomes a file Uri; the page receives them in
                            // selection order.
                            Uri.fromFile(FileUtils.getFileByPath(it))
                        }.toTypedArray())
                    },
                    onCancel = {
                        filePathCallback.onReceiveValue(null)
                    }
                )
            }, {
                filePathCallback.onReceiveValue(null)
                toast(R.string.permission_request_denied_message)
            })
            true
        }
        // Returning true means the URL was handled here and the web view does not load it itself;
        // returning false lets the web view load it normally.
        findViewById<YifaWebView>(R.id.wvWebPageContent).setShouldOverrideUrlLoadingListener { view, url ->
            if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                try {
                    intent2Browser(url)
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast("您未安装App，无法完成支付！\n请安装后重试。")
                }
            } else if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                // This checkout URL is reloaded in the same view with an explicit Referer header
                // added.
                val extraHeaders = HashMap<String, String>()
                extraHeaders["Referer"] = "https://pay.xiaofubao.com"
                view.loadUrl(url, extraHeaders)
            } else if (url.startsWith("tel:")) {
                // Splitting on ":" keeps the text after the scheme, so "tel:4001234567" dials
                // "4001234567".
                PhoneUtils.dial(url.split(":")[1])
            } else {
                return@setShouldOverrideUrlLoadingListener false
            }
            true
        }
        // Exposes every @JavascriptInterface method of this activity to page script as
        // window.android.
        findViewById<YifaWebView>(R.id.wvWebPageContent).addJavascriptInterface(this, "android")
        observe(mViewModel.stateLiveData, ::onNewState)
        /* 支付回调 */
        LiveEventBus.get(PayResultBean::class.java).observe(this, {
            payResult(it)
        })
        /* 微信 */
        regToWx()
    }

    override fun startLoad() {
        Timber.i("webTitle = $webTitle\nwebUrl = $webUrl")
        findViewById<YifaWebView>(R.id.wvWebPageContent).loadUrl(webUrl)
    }

    /*
     * 拍照
     */
    @JavascriptInterface
    fun takeHeadPhoto(callbackFunctionName: String) {
        // The result string is passed to the JS function the page named, wrapped in single quotes:
        // with "onPhoto" the page runs onPhoto('<result>').
        OldWebUtil.takeHeadPhoto(findViewById<YifaWebView>(R.id.wvWebPageContent)) {
            findViewById<YifaWebView>(R.id.wvWebPageContent)
                .evaluateJavascript("$callbackFunctionName('$it')", null)
        }
    }

    /*
     * 拍照
     */
    @JavascriptInterface
    fun takeIdCard(callbackFunctionName: String) {
        OldWebUtil.takeIdCard(findViewById<YifaWebView>(R.id.wvWebPageContent)) {
            findViewById<YifaWebView>(R.id.wvWebPageContent)
                .evaluateJavascript("$callbackFunctionName('$it')", null)
        }
    }

    /*
     * 创建群聊
     */
    @JavascriptInterface
    fun createIM(json: String) {
        // The outcome comes back asynchronously through stateLiveData into onNewState, which opens
        // the team session.
        mViewModel.createIMTeam(json)
    }

    /*
     * 创建 P2P 聊天
     */
    @JavascriptInterface
    fun createIMP2P(imId: String) {
        // An empty or null id is ignored instead of opening a session.
        if (TextUtils.isEmpty(imId)) {
            return
        }
        NimUIKit.startP2PSession(this, imId)
    }

    /*
     * 分享到微信
     */
    @JavascriptInterface
    fun shareWeChat(json: String) {
        showShare(json)
    }

    /*
     * 获取当前登录用户的信息
     */
    @JavascriptInterface
    fun loginUser(): String {
        // Null when there is no page URL or it does not parse; a null host never matches the allow
        // list.
        val currentWebUrlHost = findViewById<YifaWebView>(R.id.wvWebPageContent).pageUrl?.toHttpUrlOrNull()?.host
        // Only pages whose host is in jsAllowList get the user's tokens and ids as JSON; every
        // other page gets an empty string.
        return if (GlobalData.userInfo.jsAllowList.contains(currentWebUrlHost)) {
            GsonUtils.toJson(
                mapOf(
                    "tokenN" to GlobalData.currentCookieToken,//cookie的值
                    "UserType" to GlobalData.loginRole,//登录的角色
                    "TK" to GlobalData.currentUserToken,//登录用户的TK
                    "ScXh" to GlobalData.currentMallId,//登录用户的商场号
                    "JyhXh" to GlobalData.currentBusinessNumber,//登录用户的商户号
                    "mobile" to GlobalData.loginPhoneNumber
                )
            )
        } else {
            ""
        }
    }

    /*
     * 关闭当前网页
     */
    @JavascriptInterface
    fun closeWebPage() {
        finish()
    }

    @JavascriptInterface
    fun showNativeNav() {
        // JavascriptInterface calls arrive off the UI thread, so the view change is posted to the
        // UI thread.
        runOnUiThread { findViewById<FrameLayout>(R.id.flWebPageNativeTitle).visibility = View.VISIBLE }
    }

    //打开电子合同
    @JavascriptInterface
    fun openNewWebPageEsign(url: String?) {
        url?.run {
            openWebESign(this)
        }
    }

    @JavascriptInterface
    fun openNewWebPage(url: String?) {
        url?.run {
            // Opens the URL in a new page and keeps this one on the stack.
            openWeb(url = this)
        }
    }

    @JavascriptInterface
    fun openNewWebPageAndClose(url: String?) {
        url?.run {
            // Opens the new page first, then finishes this one, so back from the new page skips
            // this page.
            openWeb(url = url)
            finish()
        }
    }

    //跳转主页
    @JavascriptInterface
    fun goBackHomepage() {
        // Starts IndexActivity and then finishes this page.
        val intent = Intent(this, IndexActivity::class.java)
        startActivity(intent)
        finish()
    }


    //拍照
    @JavascriptInterface
    fun takePhoto(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.takePhoto(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    //选择相册
    @JavascriptInterface
    fun getIcon(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.getIcon(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    //拍照 识别身份证
    @JavascriptInterface
    fun getIDCard(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.getIdCard(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    //点击图片打开文件夹预览
    @JavascriptInterface
    fun openPhoto(imageUrl: String?) {
        imageUrl?.run {
            openExternalPreview(this)
        }
    }

    //直接拨打电话
    @JavascriptInterface
    fun callPhone(tel: String) {
        PhoneUtils.dial(tel)
    }

    @JavascriptInterface
    fun doSm() {
        OldWebUtil.doSm(findViewById<YifaWebView>(R.id.wvWebPageContent))
    }

    //进入视频识别界面
    @JavascriptInterface
    fun goVideoActivity(url: String) {
        OldWebUtil.goVideoActivity(findViewById<YifaWebView>(R.id.wvWebPageContent), url)
    }

    @JavascriptInterface
    fun updateFile(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.updateFile(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    @Throws(IOException::class)
    @JavascriptInterface
    fun downloadFile(url: String?, fileName: String?) {
        OldWebUtil.downloadFile(findViewById<YifaWebView>(R.id.wvWebPageContent), url, fileName)
    }

    @JavascriptInterface
    fun aliPay(json: String?) {
        json?.run {
            // The number selects the channel: 1 here, 2 for wechatPay, 3 for cloudQuickPay and 4
            // for aliMiniPay; the outcome returns through onResult.
            YiFaPayUtils.morePay(this, 1, this@YifaWebActivity, this@YifaWebActivity)
        }
    }

    @JavascriptInterface
    fun wechatPay(json: String?) {
        json?.run {
            YiFaPayUtils.morePay(this, 2, this@YifaWebActivity, this@YifaWebActivity)
        }
    }

    @JavascriptInterface
    fun cloudQuickPay(json: String?) {
        json?.run {
            YiFaPayUtils.morePay(this, 3, this@YifaWebActivity, this@YifaWebActivity)
        }
    }

    @JavascriptInterface
    fun aliMiniPay(json: String?) {
        json?.run {
            YiFaPayUtils.morePay(this, 4, this@YifaWebActivity, this@YifaWebActivity)
        }
    }

    @JavascriptInterface
    fun abcPay(json: String?) {
        json?.run {
            // This channel uses payABC instead of morePay; a null json is ignored, as in the other
            // pay methods.
            YiFaPayUtils.payABC(this, this@YifaWebActivity)
        }
    }

    @JavascriptInterface
    fun aaa() {
    }

    /**
     * Each state toggles the loading indicator and shows its toast; imTeamInfo pairs a team id
     * (first) with custom message data (second).
     */
    private fun onNewState(state: YifaWebViewModel.ViewState) {
        loading(state.isLoading)
        toast(state.toastMsg)
        state.imTeamInfo?.let {
            Timber.i("teamId = ${it.first}\ncustom msg data = ${it.second}")
            val teamId = it.first
            // The return leaves onNewState entirely, so no chat opens for an empty team id.
            if (TextUtils.isEmpty(teamId)) {
                return
            }
            // If the custom data cannot be parsed into an attachment, the team session is still
            // opened, just without the attachment.
            try {
                val attachment: MsgAttachment = CustAttachmentUtils.parse(it.second)
                NimUIKit.startTeamSessionWithMsgAttachment(this, teamId, attachment)
            } catch (e: Exception) {
                NimUIKit.startTeamSession(this, teamId)
            }
        }
    }

    override fun onBackPressedSupport() {
        // Back steps through web history while there is any, and only then leaves the activity.
        if (findViewById<YifaWebView>(R.id.wvWebPageContent).canGoBack()) {
            findViewById<YifaWebView>(R.id.wvWebPageContent).goBack()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<YifaWebView>(R.id.wvWebPageContent).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<YifaWebView>(R.id.wvWebPageContent).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver registered in regToWx before the web view is torn down.
        wxReceiver?.let { unregisterReceiver(it) }
        findViewById<YifaWebView>(R.id.wvWebPageContent).destroyWebView()
    }

    /**
     * Builds {"resultCode":…, "resultInfo":…} and runs it in the page as ylSdkPayResult(<json>)
     * through a javascript: URL.
     */
    override fun onResult(resultCode: String?, resultInfo: String?) {
        LogUtils.dTag("ddebug", resultCode + resultInfo)
        val jsonObject = JsonObject()
        jsonObject.addProperty("resultCode", resultCode)
        jsonObject.addProperty("resultInfo", resultInfo)
        findViewById<YifaWebView>(R.id.wvWebPageContent).loadUrl(
            String.format(
                "javascript:ylSdkPayResult(%s)",
                jsonObject.toString()
            )
        )
    }

    /**
     * Called for each PayResultBean on the event bus; maps errCode and errStr onto the same
     * resultCode/resultInfo shape that onResult sends.
     */
    fun payResult(payResultBean: PayResultBean) {
        LogUtils.dTag("ddebug", payResultBean.errCode + payResultBean.errStr)
        val jsonObject = JsonObject()
        jsonObject.addProperty("resultCode", payResultBean.errCode)
        jsonObject.addProperty("resultInfo", payResultBean.errStr)
        findViewById<YifaWebView>(R.id.wvWebPageContent).loadUrl(
            String.format(
                "javascript:ylSdkPayResult(%s)",
                jsonObject.toString()
            )
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("ddebug", "---onActivityResult---")
        // A result without data, or without a "pay_result" extra, shows nothing.
        if (null == data) {
            return
        }
        val pay_result = data.extras?.getString("pay_result") ?: return
        val toast: String
        // Matching ignores case, so "SUCCESS", "Fail" and "cancel" all map to a message.
        when {
            pay_result.equals("success", ignoreCase = true) -> {
                toast = "云闪付支付成功"
            }
            pay_result.equals("fail", ignoreCase = true) -> {
                //支付失败
                toast = "云闪付支付失败！"
            }
            pay_result.equals("cancel", ignoreCase = true) -> {
                toast = "用户取消了云闪付支付"
            }
            else -> toast = ""
        }
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show()
    }

    /* WeChat */
    private fun regToWx() {
        // The third argument asks the SDK to check the app signature; api stays null until this
        // runs.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        // On each refresh broadcast the app registers with APP_ID again; the receiver is kept in
        // wxReceiver so onDestroy can unregister it.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                api?.registerApp(APP_ID)
            }
        }.also { wxReceiver = it }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }
}
