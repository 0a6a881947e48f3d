/*
 * Sets up custom messages for the UI kit. It registers CustomAttachParser with the SDK's
 * MsgService, which turns custom attachment JSON into attachment objects. It then pairs each of
 * the four custom attachment classes with the view holder class that draws it in the chat list.
 */
package com.netease.nim.uikit.main.helper;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.main.extension.CommodityChatAttachment;
import com.netease.nim.uikit.main.extension.CustomAttachParser;
import com.netease.nim.uikit.main.extension.FindMoneyChatAttachment;
import com.netease.nim.uikit.main.extension.RecruitmentChatAttachment;
import com.netease.nim.uikit.main.extension.ResumeChatAttachment;
import com.netease.nim.uikit.main.viewholder.MsgViewHolderCommodity;
import com.netease.nim.uikit.main.viewholder.MsgViewHolderFindMoney;
import com.netease.nim.uikit.main.viewholder.MsgViewHolderRecruitment;
import com.netease.nim.uikit.main.viewholder.MsgViewHolderResume;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * 会话设置：自定义附件解析器和消息 ViewHolder
 */
public class SessionHelper {

    public static void init() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        // Each call maps a runtime attachment class to a view holder class. Messages carrying an
        // instance of that class are shown with the paired holder.
        NimUIKit.registerMsgItemViewHolder(CommodityChatAttachment.class, MsgViewHolderCommodity.class);
        NimUIKit.registerMsgItemViewHolder(FindMoneyChatAttachment.class, MsgViewHolderFindMoney.class);
        NimUIKit.registerMsgItemViewHolder(RecruitmentChatAttachment.class, MsgViewHolderRecruitment.class);
        NimUIKit.registerMsgItemViewHolder(ResumeChatAttachment.class, MsgViewHolderResume.class);
    }
}
