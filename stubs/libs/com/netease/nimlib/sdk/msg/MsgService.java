// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): message service (NIMClient.getService), backed by an
// in-process store per account that plays the cloud's part.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MsgService {
    // Stores the message in the logged-in account's session and delivers a P2P message to its peer's store
    // (unread there). Ignored when nobody is logged in.
    void sendMessage(IMMessage message, boolean resend);

    // Parser for attachments of delivered messages (they travel as toJson(true)).
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    // The logged-in account's messages of one session, oldest first.
    List<IMMessage> queryMessageList(String sessionId, SessionTypeEnum sessionType);

    int getTotalUnreadCount();

    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);

    // Deletes the logged-in account's messages whose time is before endTime.
    void clearMsgHistory(long endTime);

    // As the cloud: hands the logged-in account the message fromAccount sent (built as fromAccount would:
    // sessionId is the logged-in account for P2P, else the team id). Stored unread, observers hear it.
    void receiveMessage(String fromAccount, IMMessage sent);

    // As the cloud: hands the logged-in account a custom notification; dropped when nobody is logged in.
    void receiveCustomNotification(CustomNotification notification);
}
