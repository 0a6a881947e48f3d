/*
 * Tests the contacts tab: an account with access gets four category tiles whose tap opens a web
 * page filtered by the tile's type with the auth token appended, while a staff account awaiting
 * approval sees a status text whose action opens the progress page.
 */
package com.ralnenor.outsource.yifa.ui.contacts

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.contacts.adapter.ContactsCategoryGridAdapter
import com.ralnenor.outsource.yifa.ui.index.openIndex
import com.ralnenor.outsource.yifa.ui.index.page
import com.ralnenor.outsource.yifa.ui.index.tab
import com.ralnenor.outsource.yifa.ui.index.webUrl
import com.ralnenor.outsource.yifa.ui.index.withText
import org.junit.Assert.assertEquals
import org.junit.Test

class ContactsFragmentTest : AppTest() {
    @Test
    fun categoriesOfTheRoleLoadAndOpenTheirPages() {
        val a = openIndex("13800000002")
        a.tab("通讯录")
        val grid = a.page<ContactsFragment>().findViewById<RecyclerView>(R.id.rvContactsList)
        val categories = grid.adapter as ContactsCategoryGridAdapter
        idleUntil { categories.data.isNotEmpty() }
        // Position 2, tapped below, is security, so the opened URL carries type=security.
        assertEquals(listOf("market-office", "property", "security", "colleagues"), categories.data.map { it.id })
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(server.h5Base() + "contacts?type=security&access_token=" + GlobalData.currentAuthToken, a.webUrl())
    }

    @Test
    fun staffWithoutPermissionSeesTheirStatusAndItsAction() {
        val a = openIndex("13800000004")
        val content = a.page<ContactsFragment>().findViewById<View>(R.id.flContactsContentLayout)
        // The status text appears inside flContactsContentLayout in place of the category grid.
        idleUntil { content.withText("您的员工身份正在审核中，请耐心等待") != null }
        content.withText("查看进度")!!.performClick()
        assertEquals(server.h5Base() + "postApplyFor?access_token=" + GlobalData.currentAuthToken, a.webUrl())
    }
}
