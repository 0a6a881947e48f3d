/*
 * Shows a queue of agreements to sign, one per screen, in a web view, and routes the user onward
 * once the queue is empty. binds wires the web view callbacks, takes the first SignBean off the
 * passed SignList and links the agree button to the view model; startLoad then loads the page URL.
 * When the view model reports a finished sign, onNewState either opens a new instance for the next
 * entry of the shortened list or calls goMain. Page JavaScript reaches this screen through the
 * "android" bridge, whose methods mostly pass the web view to OldWebUtil or other helpers. A
 * countdown from the view model keeps the agree button disabled until it runs out.
 */
package com.ralnenor.outsource.yifa.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toUri
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.PhoneUtils
import com.hjq.bar.TitleBar
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.main.helper.CustAttachmentUtils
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
import com.ralnenor.outsource.yifa.ui.login.bean.SignBean
import com.ralnenor.outsource.yifa.ui.login.bean.SignList
import com.ralnenor.outsource.yifa.ui.login.forgetpsd.ForgetAndSetActivity
import com.ralnenor.outsource.yifa.utils.OldWebUtil
import com.ralnenor.outsource.yifa.utils.openExternalPreview
import com.ralnenor.outsource.yifa.utils.openGalleryChooseMode
import com.ralnenor.outsource.yifa.utils.pictureSelector
import com.ralnenor.outsource.yifa.utils.showShare
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.openWebSign
import com.ralnenor.outsource.yifa.widget.YifaWebView
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.kodein.di.Kodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.instance
import timber.log.Timber

class YifaWebSignActivity : BaseActivity() {

    /**
     * Intent extra keys; the list extra must be a SignList parcelable, because signList casts it
     * without a check.
     */
    companion object {
        const val YIFA_WEB_TITLE = "yifa_web_title"
        const val YIFA_WEB_URL = "yifa_web_url"
        const val YIFA_WEB_LIST = "yifa_web_list"
        const val YIFA_WEB_USE_NATIVE_TITLE = "yifa_web_use_native_title"
    }

    /**
     * The screen's Kodein container extends the parent one and adds yifaWebKodeinModule, which is
     * where mViewModel is resolved from.
     */
    override val kodein by retainedKodein {
        extend(parentKodein)
        import(yifaWebKodeinModule)
    }

    private val mViewModel: YifaWebViewModel by instance()

    private val webTitle: String? by lazy { intent.getStringExtra(YIFA_WEB_TITLE) }
    private val webUrl: String? by lazy { intent.getStringExtra(YIFA_WEB_URL) }
    /**
     * binds removes entries from this same list object, so onNewState later sees only the
     * remaining entries. Example: 3 entries arrive, binds takes one, 2 remain; after signing, the
     * next screen gets those 2 and takes one, leaving 1.
     */
    private val signList: SignList by lazy { intent.getParcelableExtra<Parcelable>(YIFA_WEB_LIST) as SignList }
    private val useNativeTitle: Boolean by lazy { intent.getBooleanExtra(YIFA_WEB_USE_NATIVE_TITLE, false) }
    /**
     * Assigned only in binds when the list is non-empty; the page-finished callback, the agree
     * button and the tips refresh all read it.
     */
    private lateinit var signBean: SignBean
    override val layoutResId: Int = R.layout.yifa_web_sign_activity
    /**
     * Set by the scroll listener once the bottom is within 10 px, and never reset, so reaching the
     * bottom once counts for the rest of this screen.
     */
    private var isEnd = false

    override fun binds() {
        findViewById<FrameLayout>(R.id.flWebPageNativeTitle).visibility =
            if (useNativeTitle) View.VISIBLE else View.GONE
        findViewById<TitleBar>(R.id.tbWebPageTitleBar).title = webTitle
        // The back arrow steps back through web history first, through the onBackPressedSupport
        // override. The close text calls super and leaves the screen directly.
        findViewById<ImageView>(R.id.ivWebPageBack).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.tvWebPageClose).setOnClickListener {
            super.onBackPressedSupport()
        }
        // After every page finish, including in-page navigation, close is shown only when there is
        // web history, and the countdown restarts from signBean.time.
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnPageFinishedListener { view, _ ->
            findViewById<TextView>(R.id.tvWebPageClose).visibility =
                if (view.canGoBack()) View.VISIBLE else View.GONE
            // 页面加载完成后触发验证码倒计时LiveData的刷新，用于计算、显示剩余时间
            mViewModel.startCountdown4VerificationCode(signBean.time)
        }
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnReceivedTitleListener { _, title ->
            findViewById<TitleBar>(R.id.tbWebPageTitleBar).title = title
        }
        // Camera permission comes first; on grant the picker mode follows the accept types and
        // multiple selection follows the chooser mode, and picked paths become file URIs. Grant,
        // cancel and denial each answer filePathCallback once, with null for cancel and denial.
        // Returning true tells the web view the chooser was handled here.
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnShowFileChooserListener { _, filePathCallback, fileChooserParams ->
            requestCameraPermission(
                {
                    val acceptTypes = fileChooserParams.acceptTypes
                    pictureSelector(
                        chooseMode = openGalleryChooseMode(acceptTypes),
                        isMultiple = fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                        onResult = { paths ->
                            val uris = mutableListOf<Uri>()
                            paths.forEach { path ->
                                uris.add(FileUtils.getFileByPath(path).toUri())
                            }
                            filePathCallback.onReceiveValue(uris.toTypedArray())
                        },
                        onCancel = {
                            filePathCallback.onReceiveValue(null)
                        }
                    )
                }, {
                    filePathCallback.onReceiveValue(null)
                    toast(R.string.permission_request_denied_message)
                }
            )
            true
        }
        // Returning true means the URL was handled here and false lets the web view load it
        // normally. Payment-app schemes go to an external app, with a toast if none can open them.
        // The checkout URL is reloaded with a Referer header. For tel: the part after the first
        // colon is dialled, e.g. "tel:123" gives "123".
        findViewById<YifaWebView>(R.id.wvWebPageContent).setShouldOverrideUrlLoadingListener { view, url ->
            when {
                url.startsWith("weixin://") || url.startsWith("alipays://") -> {
                    try {
                        intent2Browser(url)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast("您未安装App，无法完成支付！\n请安装后重试。")
                    }
                }
                url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb") -> {
                    val headers = mutableMapOf<String, String>()
                    headers["Referer"] = "https://pay.xiaofubao.com"
                    view.loadUrl(url, headers)
                }
                url.startsWith("tel:") -> {
                    PhoneUtils.dial(url.split(":")[1])
                }
                else -> {
                    return@setShouldOverrideUrlLoadingListener false
                }

            }

            return@setShouldOverrideUrlLoadingListener true
        }
        // Exposes this activity to page scripts as "android"; only its @JavascriptInterface
        // methods can be called.
        findViewById<YifaWebView>(R.id.wvWebPageContent).addJavascriptInterface(this, "android")
        findViewById<YifaWebView>(R.id.wvWebPageContent).setOnCustomScrollChangeListener(object :YifaWebView.ScrollInterface{
            override fun onSChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

                // contentHeight is scaled to screen pixels and compared with the visible height
                // plus the scroll offset. Example: 2000 × 1.5 = 3000 and 1200 + 1795 = 2995; the
                // gap of 5 is under 10, so isEnd becomes true.
                val contentHeight = findViewById<YifaWebView>(R.id.wvWebPageContent).contentHeight * findViewById<YifaWebView>(R.id.wvWebPageContent).getScale()
                val currentHeight = findViewById<YifaWebView>(R.id.wvWebPageContent).height + findViewById<YifaWebView>(R.id.wvWebPageContent).getScrollY()
                if (contentHeight - currentHeight < 10) {
                    isEnd = true
                }
            }
        })
        if (signList.list.isNotEmpty()) {
            signBean = signList.list.removeAt(0)
        }
        // An empty list means nothing to sign, so the user moves on at once and the button and
        // observers are never set up.
        if (!::signBean.isInitialized){
            goMain()
            return
        }
        // Type "2" must be read to the end before agreeing, so its tip line is shown.
        if (signBean.signType=="2"){
            findViewById<TextView>(R.id.tvTip).visibility= View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvTip).visibility= View.GONE
        }
        // Type "2" posts the sign only after the bottom was reached or when the page is within 10
        // px of fitting on screen; otherwise a toast asks the user to scroll. Other types post at
        // once. During the countdown the button is disabled anyway.
        findViewById<Button>(R.id.btnagree).setOnClickListener {
            if (signBean.signType=="2"){
                val web = findViewById<YifaWebView>(R.id.wvWebPageContent)
                // 内容不足一屏时无从滚动，也算读到了底
                if (isEnd || web.contentHeight * web.scale - web.height < 10){
                    mViewModel.updateSign(signBean.signId)
                }else{
                    toast("请下拉阅读并确认")
                }
            }else{
                mViewModel.updateSign(signBean.signId)
            }
        }
        // States drive the loading indicator, toasts, opening an IM team session and moving to the
        // next agreement.
        observe(mViewModel.stateLiveData){
            onNewState(it)
        }

        observe(mViewModel.verificationCodeTipsLiveData) {
            refreshVerificationCodeTipsText(it)
        }
    }

    /**
     * With initPassword "1" the user goes to IndexActivity and every other activity is finished.
     * Otherwise ForgetAndSetActivity opens with both first-login flags set, and only this screen
     * is finished.
     */
    private fun goMain() {

        val initStr = GlobalData.userInfo.initPassword
        if (initStr == "1") {
            val intent = Intent(this@YifaWebSignActivity, IndexActivity::class.java)
            startActivity(intent)
            ActivityUtils.finishOtherActivities(IndexActivity::class.java, true)
        } else {
            val intent = Intent(this@YifaWebSignActivity, ForgetAndSetActivity::class.java)
            intent.putExtra(ForgetAndSetActivity.FROM_LOGIN_FIRST, true)
            intent.putExtra(ForgetAndSetActivity.IS_FIRST, true)
            startActivity(intent)
            finish()
        }
    }

    /**
     * 刷新验证码倒计时的Tips文字
     *
     * @param verificationCodeLoginTips 倒计时剩余秒数
     */
    private fun refreshVerificationCodeTipsText(verificationCodeLoginTips: Int) {
        // -2 时不更新
        if (verificationCodeLoginTips == -2) {
            // This value leaves the button and texts exactly as they are.
            return
        }
        // 倒计时未结束时禁用按钮
        val disable = verificationCodeLoginTips > 0
        // Example: 5 disables the button and shows 5 seconds, in the tip for type "2" or else on
        // the button itself. At 0 the button is enabled and the default texts come back.
        findViewById<Button>(R.id.btnagree).isEnabled = !disable
        if (signBean.signType=="2"){
            findViewById<TextView>(R.id.tvTip).text = if (disable) "请下拉阅读并确认 （${verificationCodeLoginTips}S）" else "请下拉阅读并确认"
        }else{
            findViewById<Button>(R.id.btnagree).text = if (disable) "${verificationCodeLoginTips}S" else "本人已阅读并同意"
        }
    }

    override fun startLoad() {
        Timber.tag(null).i("webTitle = $webTitle\nwebUrl = $webUrl")
        // webUrl comes straight from the intent and is not checked for null here.
        findViewById<YifaWebView>(R.id.wvWebPageContent).loadUrl(webUrl)
    }

    @JavascriptInterface
    fun takeHeadPhoto(callbackFunctionName: String) {
        // The result is inserted into the call as a single-quoted argument. Example: callback "cb"
        // and result "x" run cb('x').
        OldWebUtil.takeHeadPhoto(findViewById<YifaWebView>(R.id.wvWebPageContent)) { result ->
            findViewById<YifaWebView>(R.id.wvWebPageContent).evaluateJavascript("$callbackFunctionName('$result')", null)
        }
    }

    @JavascriptInterface
    fun takeIdCard(callbackFunctionName: String) {
        OldWebUtil.takeIdCard(findViewById<YifaWebView>(R.id.wvWebPageContent)) { result ->
            findViewById<YifaWebView>(R.id.wvWebPageContent).evaluateJavascript("$callbackFunctionName('$result')", null)
        }
    }

    @JavascriptInterface
    fun createIM(json: String) {
        // The created team comes back as imTeamInfo in stateLiveData and is opened in onNewState.
        mViewModel.createIMTeam(json)
    }

    @JavascriptInterface
    fun createIMP2P(imId: String) {
        if (TextUtils.isEmpty(imId)) return
        NimUIKit.startP2PSession(this, imId)
    }

    @JavascriptInterface
    fun shareWeChat(json: String) {
        showShare(json)
    }

    @JavascriptInterface
    fun loginUser(): String {
        // Login data is returned only when the current page's host is in jsAllowList. Otherwise
        // the page gets an empty string. The JSON maps the fixed keys to the current GlobalData
        // values and is also logged formatted.
        val urlHost = findViewById<YifaWebView>(R.id.wvWebPageContent).pageUrl?.toHttpUrlOrNull()?.host
        if (urlHost !in GlobalData.userInfo.jsAllowList) return ""
        val loginData = mapOf(
            "tokenN" to GlobalData.currentCookieToken,
            "UserType" to GlobalData.loginRole,
            "TK" to GlobalData.currentUserToken,
            "ScXh" to GlobalData.currentMallId,
            "JyhXh" to GlobalData.currentBusinessNumber
        )
        val json = GsonUtils.toJson(loginData)
        Timber.tag(null).i("loginUser\n${JsonUtils.formatJson(json)}")
        return json
    }

    @JavascriptInterface
    fun closeWebPage() {
        finish()
    }

    @JavascriptInterface
    fun showNativeNav() {
        // Bridge methods are called off the main thread, so the view change is posted with
        // runOnUiThread.
        runOnUiThread { findViewById<FrameLayout>(R.id.flWebPageNativeTitle).visibility =
            View.VISIBLE }
    }

    @JavascriptInterface
    fun aaa() {

    }

    @JavascriptInterface
    fun openNewWebPage(url: String?) {
        if (url != null)
            openWeb(url = url)
    }

    @JavascriptInterface
    fun goBackHomepage() {
        // Unlike goMain, this opens IndexActivity without finishing other activities, and finishes
        // only this screen.
        startActivity(Intent(this, IndexActivity::class.java))
        finish()
    }

    @JavascriptInterface
    fun takePhoto(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.takePhoto(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    @JavascriptInterface
    fun getIcon(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.getIcon(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    @JavascriptInterface
    fun getIDCard(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.getIdCard(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    @JavascriptInterface
    fun openPhoto(imageUrl: String?) {
        if (imageUrl != null)
            openExternalPreview(imageUrl)
    }

    @JavascriptInterface
    fun callPhone(tel: String) {
        PhoneUtils.dial(tel)
    }

    @JavascriptInterface
    fun doSm() {
        OldWebUtil.doSm(findViewById<YifaWebView>(R.id.wvWebPageContent))
    }

    @JavascriptInterface
    fun goVideoActivity(url: String) {
        OldWebUtil.goVideoActivity(findViewById<YifaWebView>(R.id.wvWebPageContent), url)
    }

    @JavascriptInterface
    fun updateFile(gxdw: String?, userid: String?, czmk: String?) {
        OldWebUtil.updateFile(findViewById<YifaWebView>(R.id.wvWebPageContent), gxdw, userid, czmk)
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun downloadFile(url: String?, fileName: String?) {
        OldWebUtil.downloadFile(findViewById<YifaWebView>(R.id.wvWebPageContent), url, fileName)
    }

    /**
     * imTeamInfo is a team id paired with custom message data. An empty team id returns from the
     * whole method and skips the sign check below. If the data cannot be parsed into an
     * attachment, a plain team session is opened instead.
     */
    private fun onNewState(state: YifaWebViewModel.ViewState) {
        loading(state.isLoading)
        toast(state.toastMsg)
        state.imTeamInfo?.let {
            Timber.tag(null).i("teamId = ${it.first}\ncustom msg data = ${it.second}")
            val teamId = it.first
            if (TextUtils.isEmpty(teamId)) return
            try {
                val attachment = CustAttachmentUtils.parse(it.second)
                NimUIKit.startTeamSessionWithMsgAttachment(this, teamId, attachment)
            } catch (e: Exception) {
                NimUIKit.startTeamSession(this, teamId)
            }
        }
        // After a sign, any remaining entry opens a new screen at the first entry's URL with a
        // SignList wrapping the rest, and this screen finishes. With none left, goMain runs.
        if (state.sign==true){
            if (signList.list.isNotEmpty()){
                openWebSign(url = signList.list[0].signUrl, signList = SignList(signList.list), useNativeTitle = false)
                finish()
            }else{
                goMain()
            }
            return
        }

    }

    override fun onBackPressedSupport() {
        when {
            findViewById<YifaWebView>(R.id.wvWebPageContent).canGoBack() -> {
                findViewById<YifaWebView>(R.id.wvWebPageContent).goBack()
            }
            else -> {
                super.onBackPressedSupport()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The web view's resume and pause follow the activity's own lifecycle.
        findViewById<YifaWebView>(R.id.wvWebPageContent).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<YifaWebView>(R.id.wvWebPageContent).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is released only after the base class has finished its own teardown.
        findViewById<YifaWebView>(R.id.wvWebPageContent).destroyWebView()
    }
}
