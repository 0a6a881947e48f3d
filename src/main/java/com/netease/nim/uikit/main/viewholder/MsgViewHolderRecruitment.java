/*
 * Shows a recruitment chat message as three texts, a store name, a market name and a job count,
 * inside a row built by MsgViewHolderBase. inflateContentView stores the three views from the
 * layout that getContentResId names. bindContentView fills them from the message's
 * RecruitmentChatAttachment. Unlike the other two texts, a missing job count shows "0" instead of
 * an empty string.
 */
package com.netease.nim.uikit.main.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.main.extension.RecruitmentChatAttachment;

public class MsgViewHolderRecruitment extends MsgViewHolderBase {

    private TextView tvRecruitmentMessageTitle;
    private TextView tvRecruitmentMessageDesc;
    private TextView tvRecruitmentMessageNum;

    /**
     * Attachment of the message bound last, replaced whenever a bind finds one.
     */
    private RecruitmentChatAttachment recruitmentChatAttachment;

    public MsgViewHolderRecruitment(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_recruitment;
    }

    @Override
    public void inflateContentView() {
        tvRecruitmentMessageTitle = findViewById(R.id.tvRecruitmentMessageTitle);
        tvRecruitmentMessageDesc = findViewById(R.id.tvRecruitmentMessageDesc);
        tvRecruitmentMessageNum = findViewById(R.id.tvRecruitmentMessageNum);
    }

    @Override
    public void bindContentView() {
        // Returns before touching any view when the message has no attachment.
        if (message.getAttachment() == null) {
            return;
        }
        // The cast expects a RecruitmentChatAttachment; any other attachment type throws
        // ClassCastException.
        recruitmentChatAttachment = (RecruitmentChatAttachment) message.getAttachment();
        String store_name = recruitmentChatAttachment.getStore_name();
        String market_name = recruitmentChatAttachment.getMarket_name();
        String job_num = recruitmentChatAttachment.getJob_num();
        if (TextUtils.isEmpty(store_name)) {
            tvRecruitmentMessageTitle.setText("");
        } else {
            tvRecruitmentMessageTitle.setText(store_name);
        }
        if (TextUtils.isEmpty(market_name)) {
            tvRecruitmentMessageDesc.setText("");
        } else {
            tvRecruitmentMessageDesc.setText(market_name);
        }
        // job_num is text, so both null and "" take this branch and show "0", while a value such
        // as "12" is shown as it is.
        if (TextUtils.isEmpty(job_num)) {
            tvRecruitmentMessageNum.setText("0");
        } else {
            tvRecruitmentMessageNum.setText(job_num);
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
