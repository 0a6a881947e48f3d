package com.ralnenor.outsource.yifa.ui.login.bean

import com.google.gson.annotations.SerializedName
import com.jeremyliao.liveeventbus.core.LiveEvent

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor. Gson uses it, and
 * JSON keys that are absent keep these defaults. Implementing LiveEvent lets the bean be posted on
 * LiveEventBus.
 */
data class UserInfoBean(

    //用户id
    val userId: String = "",

    //用户姓名
    @SerializedName("name")
    val userName: String = "",

    //手机号
    val mobile: String = "",

    //头像
    var avatar: String? = null,

    //用户角色 -1 > 未设置（无任何身份）   1 > 场管   2 > 老板/经营人员   3 > 员工
    @SerializedName("userType")
    val userRole: Int = LOGIN_ROLE_EMPTY,

    //部门名称
    val deptName: String? = null,

    //员工岗位（非管理员才有）
    @SerializedName("zw")
    val jobName: String? = null,

    //员工工号（非管理员才有）
    @SerializedName("gh")
    val jobNumber: String? = null,

    //市场名称（非管理员才有）
    @SerializedName("scName")
    val mallName: String? = null,

    //档口名称（非管理员才有）
    @SerializedName("dk")
    val stallName: String? = null,

    //品牌名称（除管理员都有）
    @SerializedName("jyhName")
    val brandName: String? = null,

    //个人所得态实名认证
    @SerializedName("epaySetUrl")
    val ePaySetUrl: String? = null,

    //二维码
    val qrCodeUrl: String? = null,

    //场管弹窗信息
    @SerializedName("statusBean")
    val statusBean: StatusBean? = null,

    //管理员校验配置面板
    val hasPermission: Boolean? = null,

    //未读消息数量
    @SerializedName("unReadMsgCount")
    val unreadMsgCount: Int = 0,

    //密码是否初始化, "0":是  "1":否
    @SerializedName("initPassword")
    val initPassword: String = "0",

    //是否控制线下开单聊天 falst:控制 true:不控制
    val hasChatPermission: Boolean = false,

    //是否开启贷款消息通知
    val chatMsgNotice: Boolean = true,

    //客服id
    val imId: String? = null,

    //im签名token
    val imToken: String? = null,

    //是否签约 1:签约 ,0:未签约
    val isSign: String? = null,

    //签约链接地址
    val signUrl: String? = null,

    //档口是否配置shopping，true为没有隐藏shopping tab，false为有隐藏shopping tab
    val hideSc: Boolean? = false,

    //签约信息
    val signs: List<SignBean>? = null,

    //JS Bride 白名单
    val jsAllowList: List<String> = emptyList()
) : LiveEvent{

    /**
     * The role constants must match the userType values sent in the JSON.
     */
    companion object {
        /**
         * Returns a new bean whose role is LOGIN_ROLE_EMPTY. Being a data class, it compares equal
         * to any other default-built bean.
         */
        fun empty(): UserInfoBean {
            return UserInfoBean()
        }

        //未登录角色
        const val LOGIN_ROLE_EMPTY = -1

        //管理员
        const val LOGIN_ROLE_MANAGER = 1

        //经营老板
        const val LOGIN_ROLE_BOSS = 2

        //普通员工
        const val LOGIN_ROLE_STAFF = 3
    }

    /**
     * All fields are nullable, so partial popup data still parses.
     */
    data class StatusBean(
        //文案
        val statusTips: String? = null,
        //图片链接
        val statusImage: String? = null,
        //按钮文案
        val statusActionText: String? = null,
        //跳转链接
        val statusActionHref: String? = null
    )
}
