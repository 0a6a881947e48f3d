/*
 * Shows a find-money chat message as a title, a description, a publish time and a grid of up to
 * two images, inside a row built by MsgViewHolderBase. getContentResId names the layout, and
 * inflateContentView stores its four views in fields. bindContentView fills those fields from the
 * message's FindMoneyChatAttachment, so it depends on inflation having run first. Each missing
 * text is set to an empty string.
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
import com.netease.nim.uikit.main.extension.CustomChatImageBean;
import com.netease.nim.uikit.main.extension.FindMoneyChatAttachment;

import java.util.List;

public class MsgViewHolderFindMoney extends MsgViewHolderBase {

    private TextView tvFindMoneyMessageTitle;
    private TextView tvFindMoneyMessageDesc;
    private TextView tvFindMoneyMessageTime;
    private RecyclerView rvFindMoneyMessageImage;

    /**
     * Attachment of the message bound last, replaced on each bind that has one.
     */
    private FindMoneyChatAttachment findMoneyChatAttachment;

    public MsgViewHolderFindMoney(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_find_money;
    }

    @Override
    public void inflateContentView() {
        tvFindMoneyMessageTitle = findViewById(R.id.tvFindMoneyMessageTitle);
        tvFindMoneyMessageDesc = findViewById(R.id.tvFindMoneyMessageDesc);
        tvFindMoneyMessageTime = findViewById(R.id.tvFindMoneyMessageTime);
        rvFindMoneyMessageImage = findViewById(R.id.rvFindMoneyMessageImage);
    }

    @Override
    public void bindContentView() {
        // Returns before touching any view when the message carries no attachment.
        if (message.getAttachment() == null) {
            return;
        }
        // Casting expects a FindMoneyChatAttachment; any other attachment type throws
        // ClassCastException.
        findMoneyChatAttachment = (FindMoneyChatAttachment) message.getAttachment();
        String title = findMoneyChatAttachment.getTitle();
        String desc = findMoneyChatAttachment.getDescr();
        String time = findMoneyChatAttachment.getPub_time();
        List<CustomChatImageBean> imageListBean = findMoneyChatAttachment.getImage_list();
        if (TextUtils.isEmpty(title)) {
            tvFindMoneyMessageTitle.setText("");
        } else {
            tvFindMoneyMessageTitle.setText(title);
        }
        if (TextUtils.isEmpty(desc)) {
            tvFindMoneyMessageDesc.setText("");
        } else {
            tvFindMoneyMessageDesc.setText(desc);
        }
        if (TextUtils.isEmpty(time)) {
            tvFindMoneyMessageTime.setText("");
        } else {
            tvFindMoneyMessageTime.setText(time);
        }
        // At most two images are kept, but the grid gets num + 1 = 3 columns, so each image takes
        // one third of the width. With four images, the first two fill columns one and two and the
        // third column stays empty.
        if (imageListBean != null && imageListBean.size() > 0) {
            int num = 2;
            if (imageListBean.size() > 2) {
                // subList returns a view backed by the attachment's list, not a copy.
                imageListBean = imageListBean.subList(0, num);
            }
            rvFindMoneyMessageImage.setLayoutManager(new GridLayoutManager(context, num + 1));
            rvFindMoneyMessageImage.setAdapter(new MessageImageAdapter(context, imageListBean));
            // suppressLayout blocks further layout and scroll calls and drops touch events for the
            // nested grid.
            rvFindMoneyMessageImage.suppressLayout(true);
        } else {
            // A recycled row drops the images of the message it showed before.
            rvFindMoneyMessageImage.setAdapter(null);
        }
    }

    /**
     * Only forwards to the base click handling, adding nothing of its own.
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
