/*
 * Holds H5 page URL templates with brace placeholders, and formatUrl fills those placeholders from
 * the session values in GlobalData. The openWeb, openWebSign and openWebESign helpers format a URL
 * and start the matching web activity. A showNativeNav query parameter in the raw URL overrides
 * the caller's native-title choice, and it is read through getUrlParams, urlSplit and
 * truncateUrlPage.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.ui.login.bean.SignList
import com.ralnenor.outsource.yifa.ui.web.YifaWebActivity
import com.ralnenor.outsource.yifa.ui.web.YifaWebSignActivity
import com.ralnenor.outsource.yifa.ui.web.esign.H5Activity

/**
 * 用户注意事项
 */
const val WEB_URL_USER_AGREEMENT = "https://portal.example/yonghuxieyi.html"

/**
 * h5 隐私政策
 */
const val WEB_URL_PRIVACY_AGREEMENT = "https://portal.example/yinsizhengce.html"

/**
 * Replacements run in order and are case-sensitive, and values are inserted unencoded. For
 * example, "x?id={user_id}" with userId "42" becomes "x?id=42". Placeholders not listed here, such
 * as {msgType}, stay in the text unchanged.
 */
fun String.formatUrl(): String {
    return this
        .replace(
            oldValue = "{tokenN}",
            newValue = GlobalData.currentCookieToken,
            ignoreCase = false
        )
        .replace(
            oldValue = "{access_token}",
            newValue = GlobalData.currentAuthToken,
            ignoreCase = false
        )
        .replace(
            oldValue = "{sc_xh}",
            newValue = GlobalData.currentMallId,
            ignoreCase = false
        )
        .replace(
            oldValue = "{jyh_xh}",
            newValue = GlobalData.currentBusinessNumber,
            ignoreCase = false
        )
        .replace(
            oldValue = "{user_id}",
            newValue = GlobalData.userInfo.userId,
            ignoreCase = false
        )
        .replace(
            oldValue = "{userType}",
            newValue = GlobalData.userInfo.userRole.toString(),
            ignoreCase = false
        )
}

/**
 * requireActivity throws if the fragment is not attached to an activity.
 */
fun Fragment.openWeb(
    title: String = "",
    url: String
) = requireActivity().openWeb(title, url)

fun Context.openWeb(
    title: String? = "",
    url: String,
    useNativeTitle: Boolean = false
) {
    startActivity(
        Intent(this, YifaWebActivity::class.java).apply {
            putExtra(YifaWebActivity.YIFA_WEB_TITLE, title)
            putExtra(YifaWebActivity.YIFA_WEB_URL, url.formatUrl())
            putExtra(YifaWebActivity.YIFA_WEB_USE_NATIVE_TITLE, useNativeTitle)
            // The raw URL is checked before formatting. showNativeNav=1 forces a native title and
            // any other non-empty value turns it off. If the value is absent, empty or null, the
            // useNativeTitle argument stands.
            getUrlParams(url, "showNativeNav")?.let {
                if (it.isNotEmpty()) putExtra(YifaWebActivity.YIFA_WEB_USE_NATIVE_TITLE, it == "1")
            }
        })
}

/**
 * The extra keys here are string literals, and the title is always empty with file viewing off.
 */
fun Context.openWebESign(url: String) {
    startActivity(
        Intent(this, H5Activity::class.java).apply {
            putExtra("title", "")
            putExtra("url", url.formatUrl())
            putExtra("view_file", false)
        })
}
/**
 * This works like openWeb but also passes signList, with the same showNativeNav override.
 */
fun Context.openWebSign(
    title: String = "",
    url: String,
    signList: SignList,
    useNativeTitle: Boolean = false
) {
    startActivity(
        Intent(this, YifaWebSignActivity::class.java).apply {
            putExtra(YifaWebSignActivity.YIFA_WEB_TITLE, title)
            putExtra(YifaWebSignActivity.YIFA_WEB_URL, url.formatUrl())
            putExtra(YifaWebSignActivity.YIFA_WEB_LIST, signList)
            putExtra(YifaWebSignActivity.YIFA_WEB_USE_NATIVE_TITLE, useNativeTitle)
            getUrlParams(url, "showNativeNav")?.let {
                if (it.isNotEmpty()) putExtra(YifaWebSignActivity.YIFA_WEB_USE_NATIVE_TITLE, it == "1")
            }
        })
}
/**
 * 审核流程
 */
val WEB_URL_STALL_LIST: String
    get() = "${CommonConstant.CURRENT_ENV.URL_BASE_H5}employeesList?access_token={access_token}&id={user_id}&jyhXh={jyh_xh}&userType={userType}"

/**
 * 入场记录
 */
val WEB_URL_ENTRY_RECORD: String
    get() = "${CommonConstant.CURRENT_ENV.URL_BASE_H5}entryRecord?access_token={access_token}&id={user_id}&jyhXh={jyh_xh}&userType={userType}"

/**
 * 消息设置
 */
val WEB_URL_MESSAGE_SETTING: String
    get() = "${CommonConstant.CURRENT_ENV.URL_BASE_H5}messageSet?access_token={access_token}&id={user_id}&jyhXh={jyh_xh}&userType={userType}"
val WEB_URL_GO_ENTRY: String
    get() = "${CommonConstant.CURRENT_ENV.URL_BASE_H5}postApplyFor?access_token={access_token}&id={user_id}&jyhXh={jyh_xh}&userType={userType}"

/**
 * 消息中心
 */
val WEB_URL_MESSAGE: String
    get() = "${CommonConstant.CURRENT_ENV.URL_BASE_H5}message?access_token={access_token}&id={user_id}&jyhXh={jyh_xh}&userType={userType}&msgType={msgType}&tokenN={tokenN}"


/**
 * The substring test returns "" when the key is absent, and the caller skips an empty value. It
 * returns null when the key text appears in the URL but is not a query parameter.
 */
private fun getUrlParams(url: String, key: String): String? {
    return if (url.contains(key)) {
        urlSplit(url)[key]
    } else ""
}

/**
 * Keys are not decoded. When a key repeats, the later value wins, and a URL without '?' gives an
 * empty map.
 */
fun urlSplit(URL: String): Map<String, String> {
    val mapRequest: MutableMap<String, String> = HashMap()
    val strPage = truncateUrlPage(URL)
    if (strPage != null) {
        val arrSplit = strPage.split("[&]".toRegex()).toTypedArray()

        for (strSplit in arrSplit) {
            // Only the first two pieces are used, so "a=b=c" maps a to "b". Any '#fragment' text
            // stays inside the last value.
            val arrSplitEqual = strSplit.split("[=]".toRegex()).toTypedArray()

            //解析出键值
            if (arrSplitEqual.size > 1) {
                //正确解析
                mapRequest[arrSplitEqual[0]] = arrSplitEqual[1]
            } else {
                // This skips empty segments from "&&" or a trailing '&'. A key written without '='
                // is stored with an empty value.
                if (arrSplitEqual[0] != "") {
                    //只有参数名没有值，值记为空
                    mapRequest[arrSplitEqual[0]] = ""
                }
            }
        }
    }
    return mapRequest
}

/**
 * 去掉url中的路径，留下请求参数部分
 *
 * @param strURL url地址
 * @return url请求参数部分，没有参数时为 null
 */
private fun truncateUrlPage(strURL: String): String? {
    var strAllParam: String? = null
    // Trimming removes leading and trailing control characters and spaces as well as plain spaces.
    val strUrl = strURL.trim { it <= ' ' }

    val arrSplit: Array<String> = strUrl.split("[?]".toRegex()).toTypedArray()

    if (strUrl.length > 1 && arrSplit.size > 1) {
        // The loop keeps only the last piece, so "p?a=1?b=2" returns "b=2". "p?" returns ""
        // because Kotlin's split keeps trailing empty pieces.
        for (i in 1 until arrSplit.size) {
            strAllParam = arrSplit[i]
        }
    }

    return strAllParam
}
