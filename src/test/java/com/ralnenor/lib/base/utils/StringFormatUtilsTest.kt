/*
 * Checks the text masking and the recent-time wording of StringFormatUtils.
 */
package com.ralnenor.lib.base.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class StringFormatUtilsTest {
    @Test
    fun hidesPartsOfText() {
        assertEquals("138****5678", StringFormatUtils.formatPhoneAsterisk("13812345678"))
        // Keeps 1 leading and 1 trailing character and replaces each middle one with #: 张三李丰 gives
        // 张##丰.
        assertEquals("张##丰", StringFormatUtils.formatHidePartString("张三李丰", "#", 1, 1))
        // A number with spaces comes back unchanged.
        assertEquals("138 1234 5678", StringFormatUtils.formatPhoneAsterisk("138 1234 5678"))
        // shorter than the kept parts, as the empty stored phone is: unchanged
        assertEquals("", StringFormatUtils.formatPhoneAsterisk(""))
    }

    @Test
    fun recentTimeWordingByRange() {
        val now = System.currentTimeMillis()
        val min = 60_000L
        val hour = 60 * min
        val day = 24 * hour
        val wordings = listOf(
            now + hour to "时间错误", now - 30_000 to "刚刚", now - 5 * min to "5分钟前", now - 3 * hour to "3小时前",
            now - day - hour to "昨天", now - 3 * day - hour to "3天前"
        )
        for ((time, wording) in wordings) assertEquals(wording, StringFormatUtils.formatRecentTimeString(time))
        // Older times show as yyyy-MM-dd HH:mm. Calendar months are zero-based, so MARCH comes out
        // as 03.
        val old = Calendar.getInstance().apply { set(2021, Calendar.MARCH, 4, 5, 6) }.timeInMillis
        assertEquals("2021-03-04 05:06", StringFormatUtils.formatRecentTimeString(old))
    }
}
