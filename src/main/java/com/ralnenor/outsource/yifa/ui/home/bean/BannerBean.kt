package com.ralnenor.outsource.yifa.ui.home.bean

/**
 * 广告信息
 */
data class BannerBean(
    val picUrl: String? = null,
    val href: String? = null,
    val status: Int = 1
)
