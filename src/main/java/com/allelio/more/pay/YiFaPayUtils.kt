/*
 * Launches an external payment app for one of several channels, using a request string from the
 * server. morePay first registers a listener on the UnifyPayPlugin instance for the given context,
 * which forwards the result code and info to the caller's PayResult. It then dispatches on
 * typeTag. The Alipay app and Alipay mini program paths send the raw string as UnifyPayRequest
 * data. WeChat opens a mini program described by JSON fields, and UnionPay starts with a "tn"
 * taken from JSON. payABC is called on its own and opens the ABC bank app with a TokenID.
 */
package com.allelio.more.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chinaums.pppay.unify.UnifyPayPlugin
import com.chinaums.pppay.unify.UnifyPayRequest
import com.example.caller.BankABCCaller
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import org.json.JSONException
import org.json.JSONObject

object YiFaPayUtils {
    /**
     * 多元支付
     * @param result
     * 返回的字符串
     * @param typeTag
     * 1 支付宝App     @see #payAliPay
     * 2 微信         @see #payWX
     * 3 中国银联
     * 4 支付宝小程序
     *
     * @param context
     * context
     * @param payResult
     * 回调onResult (返回码 ， 返回信息)
     */
    fun morePay(result: String, typeTag: Int, context: Context, payResult: PayResult) {
        try {
            LogUtils.dTag("ddebug", result)
            // The listener is registered before dispatch so it is in place when the plugin reports
            // back.
            UnifyPayPlugin.getInstance(context).setListener { resultCode, resultInfo ->
                LogUtils.dTag("ddebug1", resultCode + resultInfo)
                payResult?.onResult(resultCode,resultInfo)
            }
            // An unknown typeTag does nothing beyond the listener already set, so no request goes
            // out.
            when (typeTag) {
                1 -> payAliPay(result, context)
                2 -> payWX(result, context)
                3 -> payCloudQuickPay(result, context)
                4 -> payAliPayMiniPro(result, context)
                else -> {}
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here; any other exception from a channel call reaches
            // the caller.
            e.printStackTrace()
        }
    }

    /**
     * 微信小程序支付
     */
    private fun payWX(appPayRequest: String, context: Context) {
        //提示消息
        if (!isWeixinAvilible(context)) {
            ToastUtils.showLong("未安装微信")
        }
        val api =
            WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        try {
            // Expects JSON with userName, path and an int miniprogramType; a missing key or wrong
            // type throws before sendReq, so nothing is sent.
            val json = JSONObject(appPayRequest)
            req.userName = json.getString("userName")
            req.path = json.getString("path")
            req.miniprogramType = json.getInt("miniprogramType")
            api.sendReq(req)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 支付宝APP支付
     */
    private fun payAliPay(appPayRequest: String, context: Context) {
        if (!isAliPayInstalled(context)) {
            ToastUtils.showLong("未安装支付宝")
        }
        val req = UnifyPayRequest()
        req.payChannel = "02"
        // The request string is passed through unparsed; the plugin interprets it for this
        // channel.
        req.payData = appPayRequest
        UnifyPayPlugin.getInstance(context).sendPayRequest(req)
    }

    /**
     * 支付宝小程序支付
     */
    private fun payAliPayMiniPro(appPayRequest: String, context: Context) {
        if (!isAliPayInstalled(context)) {
            ToastUtils.showLong("未安装支付宝")
        }
        val req = UnifyPayRequest()
        req.payChannel = "04"
        req.payData = appPayRequest
        UnifyPayPlugin.getInstance(context).sendPayRequest(req)
    }

    /**
     * 农行支付
     */
    fun payABC(appPayRequest: String, context: Context) {
        // Throws ClassCastException when context is not an Activity, such as an application
        // context.
        val activity = context as Activity
        if (BankABCCaller.isBankABCAvaiable(activity)) {
            LogUtils.dTag("ddebug", "调起农行$appPayRequest")
            // TokenID is parsed inline, so malformed JSON throws JSONException out of this method,
            // which catches nothing.
            BankABCCaller.startBankABC(
                activity,
                "com.valteno.soft",
                "com.valteno.soft.wxapi.AbcActivity",
                "pay",
                JSONObject(appPayRequest).getString("TokenID")
            )
        } else {
            ToastUtils.showLong("没有安装中国农业银行app，或已安装但版本不支持，请更新到最新版本")
        }
    }

    /**
     * 云闪付支付
     */
    private fun payCloudQuickPay(appPayRequest: String, context: Context) {
        var tn: String
        try {
            val jsonObject = JSONObject(appPayRequest)
            tn = jsonObject.getString("tn")
        } catch (e: JSONException) {
            // On a parse failure tn becomes the placeholder "空", and startPay is still called with
            // it.
            tn = "空"
            e.printStackTrace()
        }
        UPPayAssistEx.startPay(context, null, null, tn, "00")
        Log.d("test", "云闪付支付 tn = $tn")
    }

    fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // resolveActivity returns null when no installed app handles the alipays scheme, which
        // yields false.
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * 判断微信是否安装
     *
     * @param context
     * @return true 为安装，false 为未安装
     */
    fun isWeixinAvilible(context: Context): Boolean {
        // 获取packagemanager
        val packageManager = context.packageManager
        // 获取所有已安装程序的包信息
        val pinfo = packageManager.getInstalledPackages(0)
        // Scans the installed package list for an exact "com.tencent.mm" name and returns on the
        // first match; a null or empty list yields false.
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if ("com.tencent.mm" == pn) {
                    return true
                }
            }
        }
        return false
    }
}
