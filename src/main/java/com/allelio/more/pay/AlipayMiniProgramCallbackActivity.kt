/*
 * Handles the deep link that returns to the app after an Alipay mini program payment. binds()
 * first fills the code-to-message table, then reads errCode and errStr from the Intent's URI query
 * and posts them as a PayResultBean on LiveEventBus. The map starts empty, so initPayResultCode
 * must run before any lookup. When the post succeeds the activity finishes at once; when reading
 * or posting throws, a dialog shows the exception message and the activity closes only from its
 * button.
 */
package com.allelio.more.pay

import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import org.kodein.di.KodeinTrigger

class AlipayMiniProgramCallbackActivity : BaseActivity() {
    override val layoutResId = R.layout.activity_alipay_mini_program_callback

    override val kodeinTrigger: KodeinTrigger?
        get() = null

    /**
     * Maps four-digit result codes to messages; it stays empty until initPayResultCode runs.
     */
    var payResultCode: HashMap<String, String> = HashMap()

    private fun initPayResultCode(){
        payResultCode["0000"] = "支付请求发送成功。商户订单是否成功支付应该以商户后台收到支付结果。"
        payResultCode["1000"] = "用户取消支付"
        payResultCode["1001"] = "参数错误"
        payResultCode["1002"] = "网络连接错误"
        payResultCode["1003"] = "支付客户端未安装"
        payResultCode["2001"] = "订单处理中，支付结果未知(有可能已经支付成功)，请通过后台接口查询订单状态"
        payResultCode["2002"] = "订单号重复"
        payResultCode["2003"] = "订单支付失败"
        payResultCode["9999"] = "其他支付错误"
    }
    private fun getResultMsg(code:String): String? {
        // Trims every char at or below a space, so " 1000\n" matches "1000"; a missing or empty
        // entry yields the fallback text.
        val find = payResultCode[code.trim { it <= ' ' }]
        return if (!TextUtils.isEmpty(find)) find else "状态不存在"
    }

    private fun showMsg(){
        if(intent != null){
            try {
                val data = intent.data
                val errCode = data?.getQueryParameter("errCode")
                val errStr = data?.getQueryParameter("errStr")
                // The !! throws when the URI or errCode is absent, which sends control to the
                // catch, so no event is posted.
                getResultMsg(errCode!!)
                LiveEventBus.get(PayResultBean::class.java).post(
                    PayResultBean(errCode,errStr!!)
                )
            }catch (e:Exception){
                e.stackTrace
                showMsgDialog(e.message)
                // Returning here skips finish(), so the activity stays open behind the dialog.
                return
            }
        }
        finish()
    }

    private fun showMsgDialog(msg:String?){
        runOnUiThread {
            val dialog = AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("确定") { di, _ -> di.dismiss(); finish() }
                .create()
            // Outside taps cannot close the dialog, so its button is the path to finish().
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    fun toast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun binds() {
        super.binds()
        initPayResultCode()
        showMsg()
    }
}
