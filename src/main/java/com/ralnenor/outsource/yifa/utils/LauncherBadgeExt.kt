/*
 * Keeps the launcher badge and an MMKV count under "countNum" in step; increment and decrement
 * work out the next value from that stored count, not from the launcher.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.utils.MMKVUtils
import me.leolin.shortcutbadger.ShortcutBadger

fun Context.applyBadgeInc() {
    applyBadgeCount(getBadgeCount() + 1)
}
fun Context.applyBadgeDec() {
    // Clamped so that decrementing from 0 stays at 0 instead of going to -1.
    applyBadgeCount((getBadgeCount() - 1).coerceAtLeast(0))
}
fun Fragment.applyBadgeCount(badgeCount: Int) = requireActivity().applyBadgeCount(badgeCount)
fun Context.applyBadgeCount(badgeCount: Int) {
    ShortcutBadger.applyCount(this, badgeCount)
    MMKVUtils.INSTANCE.encode("countNum", badgeCount)
}
fun Context.removeBadgeCount() {
    ShortcutBadger.removeCount(this)
    MMKVUtils.INSTANCE.encode("countNum", 0)
}
private fun getBadgeCount() = MMKVUtils.INSTANCE.decodeInt("countNum", 0)
