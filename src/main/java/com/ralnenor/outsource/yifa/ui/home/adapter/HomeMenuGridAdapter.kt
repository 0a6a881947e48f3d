/*
 * Renders MenuAppBean items as grid cells, each showing an icon, a name and a message-count badge.
 * convert loads the icon with ic_logo passed as the default, sets menuName, and then sets the
 * badge number. The badge is created on first access and bound to that same icon view, so each
 * holder builds it once and reuses it after recycling.
 */
package com.ralnenor.outsource.yifa.ui.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.home.bean.MenuAppBean
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class HomeMenuGridAdapter :
    BaseQuickAdapter<MenuAppBean, HomeMenuGridAdapter.ViewHolder>(
        R.layout.home_menu_grid_item_layout,
        mutableListOf()
    ) {

    override fun convert(holder: ViewHolder, item: MenuAppBean) {
        holder.itemView.apply {
            findViewById<ImageView>(R.id.ivHomeMenuGridItemImage).loadImage(item.icon, R.drawable.ic_logo)
            findViewById<TextView>(R.id.tvHomeMenuGridItemText).text = item.menuName
        }
        // Runs on every bind, so a recycled holder's badge is overwritten with the current item's
        // msgCount.
        holder.badge.setBadgeNumber(item.msgCount)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        // Message count badge attached to the menu icon
        val badge: Badge by lazy {
            QBadgeView(view.context)
                .bindTarget(view.findViewById<ImageView>(R.id.ivHomeMenuGridItemImage))
                .setBadgeTextSize(ResUtils.getDimension(R.dimen.dp_9), false)
                .setShowShadow(false)
        }
    }

}
