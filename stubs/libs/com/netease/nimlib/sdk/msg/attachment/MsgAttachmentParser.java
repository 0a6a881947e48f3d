// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): turns a received attachment's JSON back into an attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
