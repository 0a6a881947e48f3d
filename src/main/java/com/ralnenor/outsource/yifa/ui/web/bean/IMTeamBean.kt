package com.ralnenor.outsource.yifa.ui.web.bean

/**
 * 网页 createIM 传入的建群参数；data 为建群后发送的自定义消息内容
 */
data class IMTeamBean(
    val imId: String? = null,
    val type: String? = null,
    val icon: String? = null,
    val custom: String? = null,
    val data: String? = null
)
