package com.netease.nim.uikit.main.helper;

import com.netease.nim.uikit.main.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 网页传来的自定义消息数据 {"type","id","url","data"} 转成附件
 */
public class CustAttachmentUtils {

    /**
     * Null when the JSON can't be parsed.
     */
    public static MsgAttachment parse(String json) {
        return new CustomAttachParser().parse(json);
    }
}
