/*
 * Runs a camera QR scanner through CaptureHelper and routes each decoded string. When
 * handleScanResult is true, a result that starts with the mall or service host of the current
 * environment is split into query parameters. Its userType is checked against the login role, and
 * the view model is asked to check market or stall access. onNewState then opens the saved url or
 * toasts a refusal, and finishes. Any other result is put into the user's qrCodeUrl template as
 * Base64, or toasted when there is no template. The activity's lifecycle and touch callbacks are
 * all forwarded to CaptureHelper.
 */
package com.ralnenor.outsource.yifa.ui.scan

import android.view.MotionEvent
import android.view.SurfaceView
import android.widget.ImageView
import com.blankj.utilcode.util.EncodeUtils
import com.king.zxing.CaptureHelper
import com.king.zxing.OnCaptureCallback
import com.king.zxing.ViewfinderView
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import kotlinx.android.synthetic.main.scan_qr_code_activity.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ScanQRCodeActivity : BaseActivity() {

    /**
     * The findViewById lookups run on first access, which here is in binds.
     */
    private val captureHelper by lazy {
        CaptureHelper(this, findViewById<SurfaceView>(R.id.surfaceScanQRCode), findViewById<ViewfinderView>(R.id.viewfinderScanQRCode), findViewById<ImageView>(R.id.ivScanQRCodeTorch))
                .playBeep(true)
                .vibrate(true)
                .fullScreenScan(true)
    }

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(scanQrKodeinModule)
    }

    private val mViewModel: ScanQrModel by instance()

    override val layoutResId = R.layout.scan_qr_code_activity

    /**
     * Defaults to true when the caller passes no HANDLE_SCAN_RESULT extra.
     */
    private val handleScanResult by lazy { intent.getBooleanExtra(HANDLE_SCAN_RESULT, true) }
    /**
     * Set to the raw scan by checkMallUrl or checkServiceUrl, so that onNewState can open it once
     * the view model answers.
     */
    private var url: String? = ""
    override fun binds() {
        titleViewId.setTitle(R.string.scan_qr_code)
        titleViewId.setOnTitleBarListener({ onBackPressedSupport() })

        captureHelper.setOnCaptureCallback(object : OnCaptureCallback {
            override fun onResultCallback(result: String): Boolean {
                if (handleScanResult) {
                    // Branches are tried in order, and a host prefix counts only in its own
                    // environment. For example, a production mall link scanned in develop falls to
                    // else, which opens the template with {result} replaced, or toasts the text.
                    when {
                        result.startsWith(WEB_DEVELOP_HOST_MALL) && CommonConstant.CURRENT_ENV.NAME == CommonConstant.Environment.develop().NAME -> {
                            checkMallUrl(result)
                        }
                        result.startsWith(WEB_PRODUCE_HOST_MALL) && CommonConstant.CURRENT_ENV.NAME == CommonConstant.Environment.produce().NAME -> {
                            checkMallUrl(result)
                        }
                        result.startsWith(WEB_DEVELOP_HOST_SERVICE) && CommonConstant.CURRENT_ENV.NAME == CommonConstant.Environment.develop().NAME -> {
                            checkServiceUrl(result)
                        }
                        result.startsWith(WEB_PRODUCE_HOST_SERVICE) && CommonConstant.CURRENT_ENV.NAME == CommonConstant.Environment.produce().NAME -> {
                            checkServiceUrl(result)
                        }
                        else -> GlobalData.userInfo.qrCodeUrl?.also { url -> this@ScanQRCodeActivity.openWeb(url = url.replace("{result}", EncodeUtils.base64Encode2String(result.toByteArray()))) } ?: toast(result)
                    }
                }

                // When not handled here, the scan result goes back to the caller as SCAN_RESULT.
                return handleScanResult
            }

        })

        // Runs after the callback is registered, so the first decode already reaches it.
        captureHelper.onCreate()

        observe(mViewModel.stateLiveData, ::onNewState)
    }

    /**
     * Loading and toast are applied on every state. A null isHaveMall or isHaveTwh means no answer
     * yet, and a non-null one always ends in finish.
     */
    private fun onNewState(state: ScanQrModel.ViewState) {
        loading(state.isLoading)
        toast(state.toastMsg)
        state.isHaveMall?.also {
            if (it) { // 有权限
                url?.also { url -> openWeb(null, url, false) }
            } else toast("暂无权限")
            finish()
        }

        state.isHaveTwh?.also {
            if (it) { // 有权限
                url?.also { url -> openWeb(null, url, false) }
            } else toast("不是指定档口，请确认档口")
            finish()
        }
    }

    // 商城二维码：校验角色后按市场查询权限
    private fun checkMallUrl(result: String) {
        url = result
        // 判断
        val marketId = getUrlParams(result, "marketid")
        val userType = getUrlParams(result, "userType")
        // The role check is a substring match. For example, userType "12" passes for role 1 and
        // for role 2.
        if (userType.isNullOrEmpty()) return toast("参数中不包含角色")
        if (userType.contains(GlobalData.loginRole.toString())) { // 拥有权限
            if (marketId.isNullOrEmpty()) return toast("参数中不包含市场")
            mViewModel.checkMall(marketId)
        } else return toast("暂无权限")
    }

    // 维修二维码：校验角色后按档口查询权限
    private fun checkServiceUrl(result: String) {
        url = result

        // Both twh and scXh must be non-empty before checkTwh runs.
        val twh = getUrlParams(result, "twh")
        val scXh = getUrlParams(result, "scXh")
        val userType = getUrlParams(result, "userType")
        if (userType.isNullOrEmpty()) return toast("参数中不包含角色")
        if (userType.contains(GlobalData.loginRole.toString())) { // 有权限
            if (twh.isNullOrEmpty() || scXh.isNullOrEmpty()) return toast("缺少必要参数")
            mViewModel.checkTwh(twh, scXh)
        } else return toast("暂无权限")
    }

    /**
     * Returns "" when the key text is absent from the url. Returns null when the text appears but
     * is not a parameter name, for example when it is only in the path. For
     * "a.example/?marketid=5&userType=1" with key "marketid", it returns "5".
     */
    private fun getUrlParams(url: String, key: String): String? {
        if (url.contains(key)) {
            urlSplit(url)?.also {
                return it[key] // 获取某一个参数的值  marketid：市场编码
            }
        } else return ""
        return ""
    }


    override fun onResume() {
        super.onResume()
        captureHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        captureHelper.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureHelper.onDestroy()
    }

    /**
     * Lets CaptureHelper handle gestures first, then keeps normal activity handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        captureHelper.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    /**
     * Splits the query on "&" and then "=", keeping only the first two pieces, so "a=b=c" maps a
     * to "b". A name with no "=" maps to "". A repeated name keeps its last value, and a url with
     * no "?" gives an empty map.
     */
    fun urlSplit(URL: String): Map<String, String> {
        //mapRequest用来存参数
        val mapRequest: MutableMap<String, String> = HashMap<String, String>()
        val strUrlParam: String = truncateUrlPage(URL) ?: return mapRequest
        //每个键值为一组，从URL中获取参数，一对键值对组成一组

        val arrSplit: Array<String> = strUrlParam.split("[&]".toRegex()).toTypedArray() //以参数分组，每两个为一组即参数和它对应的值解析出键值，就可以放到map中

        for (i in arrSplit.indices) {
            // 以等号分组
            val arrSplitEqual: Array<String> = arrSplit[i].split("[=]".toRegex()).toTypedArray()
            if (arrSplitEqual.size > 1) {
                //正确解析即参数名和对应值都存在
                mapRequest[arrSplitEqual[0]] = arrSplitEqual[1]
            } else {
                if (arrSplitEqual[0] != "") {
                    //只有参数没有值，加入参数只是没有值
                    mapRequest[arrSplitEqual[0]] = ""
                }
            }
        }
        return mapRequest
    }

    /**
     * Trims leading and trailing characters up to space, then returns the text after the last "?".
     * For example, "x?a=1?b=2" gives "b=2". Returns null when there is no "?" or the trimmed url
     * has one character or fewer.
     */
    private fun truncateUrlPage(strURL: String): String? {
        //取出?后面的参数串
        var strAllParam: String? = null
        val strURL: String = strURL.trim { it <= ' ' }
        //分割字符串    正则表达式
        val arrSplit: Array<String> = strURL.split("[?]".toRegex()).toTypedArray()
        if (strURL.length > 1) { //以？为标记分割，strURL为原来的url字符串
            if (arrSplit.size > 1) { //存在？时才有参数，取最后一组
                var i: Int = 1
                while (i < arrSplit.size) { // 分割参数
                    strAllParam = arrSplit[i]
                    i++
                }
            }
        }
        return strAllParam
    }

    companion object {
        /**
         * Intent extra key. False makes the callback return false and skip all routing here.
         */
        const val HANDLE_SCAN_RESULT: String = "handleScanResult"

        // 开发环境 商城
        private const val WEB_DEVELOP_HOST_MALL = "http://mall-dev.example/"
        // 生产环境 商城
        private const val WEB_PRODUCE_HOST_MALL = "https://mall.example/"

        // 开发环境 维修
        private const val WEB_DEVELOP_HOST_SERVICE = "http://service-dev.example/"
        // 生产环境 维修
        private const val WEB_PRODUCE_HOST_SERVICE = "http://service.example/"
    }
}
