package com.ralnenor.outsource.yifa.ui.home.bean

/**
 * 告知内容
 */
data class InterruptMessageBean(
    val id: String,
    val msg: String = "",
    val msgUrl: String = ""
)
