/*
 * Shows a commodity chat message as a title, a price and a grid of at most three images, inside a
 * row built by MsgViewHolderBase. getContentResId names the layout, and inflateContentView stores
 * that layout's views in fields. bindContentView then fills those fields from the message's
 * CommodityChatAttachment, so it depends on inflation having run first. Missing text is set to an
 * empty string instead of being left alone.
 */
package com.netease.nim.uikit.main.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.main.adapter.MessageImageAdapter;
import com.netease.nim.uikit.main.extension.CommodityChatAttachment;
import com.netease.nim.uikit.main.extension.CustomChatImageBean;

import java.util.List;

public class MsgViewHolderCommodity extends MsgViewHolderBase {

    private TextView tvCommodityMessageTitle;
    private TextView tvCommodityMessagePrice;
    private RecyclerView rvCommodityMessageImage;

    /**
     * Holds the attachment of the message bound last; each bind that finds an attachment
     * overwrites it.
     */
    private CommodityChatAttachment commodityChatAttachment;

    public MsgViewHolderCommodity(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_commodity;
    }

    @Override
    public void inflateContentView() {
        tvCommodityMessageTitle = findViewById(R.id.tvCommodityMessageTitle);
        tvCommodityMessagePrice = findViewById(R.id.tvCommodityMessagePrice);
        rvCommodityMessageImage = findViewById(R.id.rvCommodityMessageImage);
    }

    @Override
    public void bindContentView() {
        // With no attachment there is nothing to show, so the method returns before touching any
        // view.
        if (message.getAttachment() == null) {
            return;
        }
        // The cast expects a CommodityChatAttachment; any other attachment type throws
        // ClassCastException here.
        commodityChatAttachment = (CommodityChatAttachment) message.getAttachment();
        String title = commodityChatAttachment.getTitle();
        String price = commodityChatAttachment.getPrice_str();
        List<CustomChatImageBean> imageListBean = commodityChatAttachment.getImage_list();
        if (TextUtils.isEmpty(title)) {
            tvCommodityMessageTitle.setText("");
        } else {
            tvCommodityMessageTitle.setText(title);
        }
        if (TextUtils.isEmpty(price)) {
            tvCommodityMessagePrice.setText("");
        } else {
            tvCommodityMessagePrice.setText(price);
        }
        // The grid is always three columns wide. With five images only the first three are kept,
        // through subList, which is a view of the attachment's list. With two images, the third
        // column stays empty.
        if (imageListBean != null && imageListBean.size() > 0) {
            int num = 3;
            if (imageListBean.size() > 3) {
                imageListBean = imageListBean.subList(0, num);
            }
            rvCommodityMessageImage.setLayoutManager(new GridLayoutManager(context, num));
            rvCommodityMessageImage.setAdapter(new MessageImageAdapter(context, imageListBean));
            // suppressLayout blocks further layout and scroll calls and drops touch events for the
            // nested grid once it is filled.
            rvCommodityMessageImage.suppressLayout(true);
        } else {
            // A recycled row drops the images of the message it showed before.
            rvCommodityMessageImage.setAdapter(null);
        }
    }

    /**
     * Adds nothing of its own and only forwards to the base click handling.
     */
    @Override
    public void onItemClick() {
        super.onItemClick();
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
