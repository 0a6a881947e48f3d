/*
 * Immutable menu entry; the icon is optional and the message count defaults to zero.
 */
package com.ralnenor.outsource.yifa.ui.home.bean

data class MenuAppBean(
    val menuId: String,
    val menuName: String,
    val icon: String? = null,
    val path: String,
    val msgCount: Int = 0
)
