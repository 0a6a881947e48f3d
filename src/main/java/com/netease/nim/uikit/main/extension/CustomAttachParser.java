/*
 * Turns a message attachment string into one of the custom attachment classes, and builds such
 * strings. parse reads the top-level type, id, url and data fields, picks a subclass by type and
 * passes id, url and data to its fromJson. The static packData overloads produce the outer
 * envelope: type, optional id and url, and data.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        // Stays null when anything throws, so parse returns null for malformed JSON or a missing
        // type, because a switch on a null String throws NullPointerException.
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            String type = object.getString(KEY_TYPE);
            String id = object.getString(KEY_ID);
            String url = object.getString(KEY_URL);
            JSONObject data = object.getJSONObject(KEY_DATA);

            switch (type) {
                //发布简历
                case CustomAttachmentType.Resume:
                    attachment = new ResumeChatAttachment();
                    break;
                //招工
                case CustomAttachmentType.Recruitment:
                    attachment = new RecruitmentChatAttachment();
                    break;
                //商品
                case CustomAttachmentType.Commodity:
                    attachment = new CommodityChatAttachment();
                    break;
                //找钱
                case CustomAttachmentType.FindMoney:
                    attachment = new FindMoneyChatAttachment();
                    break;
                // Defult and any unrecognised type, such as "2", both yield
                // DefaultCustomAttachment, which keeps the raw data.
                case CustomAttachmentType.Defult:
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }

            attachment.fromJson(id, url,data);
        } catch (Exception e) {

        }

        return attachment;
    }

    /**
     * Omits id and url entirely, and leaves data out when it is null, so ("good", null) gives
     * {"type":"good"}.
     */
    public static String packData(String type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }

        return object.toJSONString();
    }
    public static String packData(String type,String id,String url, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        object.put(KEY_ID, id);
        object.put(KEY_URL, url);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
