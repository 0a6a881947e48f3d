/*
 * Holds one contacts category: its id, image source and link.
 */
package com.ralnenor.outsource.yifa.ui.contacts.bean

data class ContactsCategoryBean(
    val id: String,
    val img: String = "",
    val href: String = ""
)
