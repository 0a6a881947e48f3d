/*
 * Holds one system-message row: its identity, name, last message time and unread count.
 */
package com.ralnenor.outsource.yifa.ui.message.system.bean

data class MessageSystemBean(
        val id: String,
        val name: String,
        val code: String,
        var lastMsgTime: Long?,
        var unreadMsgCount: Int = 0)
