/*
 * Fallback attachment that stores the whole data object as a JSON string in content. When packed,
 * it parses that string back into a JSONObject and returns null if parsing throws.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 默认的自定义附件解析类。
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(CustomAttachmentType.Defult);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        try {
            return JSONObject.parseObject(content);
        } catch (Exception e) {

        }

        return null;
    }

    public String getContent() {
        return content;
    }
}
