// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): set-up, message view holder registry and the
// session screens (MessageActivity).
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.MsgItemEventListener;
import com.netease.nim.uikit.api.model.OnlineStateContentProvider;
import com.netease.nim.uikit.business.session.activity.MessageActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class NimUIKit {
    private static MsgItemEventListener msgItemEventListener;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    /**
     * Does nothing here, so the options are not applied; the UIKit's init sets itself up from
     * them.
     */
    public static void init(Context appContext, UIKitOptions uiKitOptions) {}

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {}

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {}

    public static void setMsgItemEventListener(MsgItemEventListener listener) {
        msgItemEventListener = listener;
    }

    public static MsgItemEventListener getMsgItemEventListener() {
        return msgItemEventListener;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    // The holder registered for the attachment's class, or null.
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<? extends MsgAttachment> attach) {
        return viewHolders.get(attach);
    }

    /**
     * P2P and team sessions both open the one MessageActivity here; the UIKit opens separate P2P
     * and team session screens.
     */
    public static void startP2PSession(Context context, String account) {
        startSession(context, account, SessionTypeEnum.P2P, null);
    }

    public static void startTeamSession(Context context, String teamId) {
        startSession(context, teamId, SessionTypeEnum.Team, null);
    }

    // The session screen offers the attachment for sending (WaitSendMessageLayout).
    public static void startTeamSessionWithMsgAttachment(Context context, String teamId, MsgAttachment attachment) {
        startSession(context, teamId, SessionTypeEnum.Team, attachment);
    }

    private static void startSession(Context context, String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        Intent intent = new Intent(context, MessageActivity.class)
                .putExtra(MessageActivity.EXTRA_ACCOUNT, sessionId)
                .putExtra(MessageActivity.EXTRA_TYPE, type)
                .putExtra(MessageActivity.EXTRA_ATTACHMENT, attachment);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
