package com.ralnenor.lib.base.utils

import com.ralnenor.lib.base.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StringFormatUtils {

    /**
     * 手机号隐藏
     *
     * @param phone 手机号
     * @return 手机号格式化
     */
    @JvmStatic
    fun formatPhoneAsterisk(phone: String): String {
        // Keeps the first 3 and last 4 characters: "13812345678" becomes "138****5678".
        return formatHidePartString(phone, "*", 3, 4)
    }

    /**
     * 隐藏部分字符串
     *
     * @param str           字符串
     * @param middleStr     隐藏部分被替换的字符串
     * @param prefixLength  保留前几位
     * @param suffixLength  保留末尾几位
     * @return 隐藏部分字符串
     */
    @JvmStatic
    fun formatHidePartString(str: String, middleStr: String, prefixLength: Int, suffixLength: Int): String {
        // 11 characters with 3 and 4 kept gives a middle of 4. If no non-whitespace run of that
        // exact total length exists, such as when the text contains a space or is shorter than
        // the kept parts, str is returned unchanged.
        val middleLength = (str.length - prefixLength - suffixLength).coerceAtLeast(0)
        val regex = "(\\S{$prefixLength})\\S{$middleLength}(\\S{$suffixLength})"
        val middleStar = middleStr.repeat(middleLength)
        val replaceStr = "$1$middleStar$2"
        return str.replace(regex.toRegex(), replaceStr)
    }

    /**
     * 将时间戳格式化成最近xxx等最近格式或yyyy-MM-dd HH:mm的时间格式
     * @param dateTime  时间戳
     * @return  格式化时间字符串
     */
    @JvmStatic
    fun formatRecentTimeString(dateTime: Long): String {
        val SEC = 1000L
        val MIN = SEC * 60L
        val HOUR = MIN * 60L
        val DAY = HOUR * 24L
        val currentTime = System.currentTimeMillis()
        val diff = currentTime - dateTime
        return when {
            // A negative difference means a timestamp in the future.
            diff < 0L -> ResUtils.getString(R.string.recent_time_error)
            diff < MIN -> ResUtils.getString(R.string.recent_time_just_now)
            diff < HOUR -> ResUtils.getString(R.string.recent_time_minute_ago, (diff / MIN))
            diff < DAY -> ResUtils.getString(R.string.recent_time_hour_ago, (diff / HOUR))
            // 24 to 48 hours ago counts as yesterday, whatever the calendar day.
            diff < DAY * 2L -> ResUtils.getString(R.string.recent_time_yesterday)
            // Days are truncated: 2.9 days shows as 2.
            diff < DAY * 7L -> ResUtils.getString(R.string.recent_time_day_ago, (diff / DAY))
            else -> transferLongToDate("yyyy-MM-dd HH:mm", dateTime)
        }
    }

    /**
     * 长整型时间戳转日期
     * @param dateFormat 日期格式
     * @param millSec    时间戳
     * @return 日期字符串
     */
    @JvmStatic
    fun transferLongToDate(dateFormat: String, millSec: Long): String {
        // Built per call because SimpleDateFormat is not thread-safe; it uses the default time
        // zone.
        val sdf = SimpleDateFormat(dateFormat, Locale.CHINA)
        val date = Date(millSec)
        return sdf.format(date)
    }
}
