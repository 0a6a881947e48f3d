/*
 * Binds system-message rows to a list item layout and shows each row's unread count as a badge on
 * its time label. BaseQuickAdapter calls convert for every bound row, which fills the name and
 * time and updates the badge that the ViewHolder creates once. Clicks on the row content and on
 * the two swipe buttons are reported as child clicks.
 */
package com.ralnenor.outsource.yifa.ui.message.system.adapter

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.StringFormatUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.message.system.bean.MessageSystemBean
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class MessageSystemListAdapter : BaseQuickAdapter<MessageSystemBean, MessageSystemListAdapter.ViewHolder>(R.layout.message_system_list_item_layout, arrayListOf()) {

    init {
        // These views report through the adapter's item child click listener, so the host tells a
        // content tap from the read and clear swipe buttons by view id.
        addChildClickViewIds(R.id.clMessageSystemItemContent, R.id.tvMessageSystemItemSwipeRead, R.id.tvMessageSystemItemSwipeClear)
    }

    override fun convert(holder: ViewHolder, item: MessageSystemBean) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tvMessageSystemItemName).text = item.name
            // A null lastMsgTime sets the text to null, which clears any time left over from a
            // recycled row.
            findViewById<TextView>(R.id.tvMessageSystemItemTime).text = item.lastMsgTime?.let { StringFormatUtils.formatRecentTimeString(it) }

            // The count is set on every bind, so a recycled holder never keeps the previous row's
            // number.
            holder.badge.setBadgeNumber(item.unreadMsgCount)
        }

    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Lazy, so each holder builds and attaches its badge only once, on the time label, and
         * reuses it on every later bind.
         */
        val badge: Badge by lazy {
            QBadgeView(view.context).bindTarget(view.findViewById<TextView>(R.id.tvMessageSystemItemTime)).setBadgeTextSize(ResUtils.getDimension(R.dimen.dp_9), false)
                    .setBadgeGravity(Gravity.END or Gravity.CENTER_VERTICAL)
                    .setShowShadow(false);
        }
    }


}
