/*
 * Binds each contacts category to a grid cell by loading the category's image into the cell's
 * image view; the adapter starts with an empty list that is filled later.
 */
package com.ralnenor.outsource.yifa.ui.contacts.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.contacts.bean.ContactsCategoryBean

class ContactsCategoryGridAdapter : BaseQuickAdapter<ContactsCategoryBean, BaseViewHolder>(
    R.layout.contacts_category_grid_item_layout,
    ArrayList()
) {
    override fun convert(holder: BaseViewHolder, item: ContactsCategoryBean) {
        // Only img is shown here; id and href are not bound.
        holder.itemView.findViewById<ImageView>(R.id.ivContactsCategoryGridItemImage).loadImage(item.img)
    }
}
