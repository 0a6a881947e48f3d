/*
 * Base class for the custom message attachments. It keeps type, id and url at the top level and
 * leaves the rest of the data to subclasses through parseData and packData. toJson hands all four
 * to CustomAttachParser.packData to build the sent string.
 */
package com.netease.nim.uikit.main.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义附件基类：type、id、url 在顶层，其余字段在 data 里（见 CustomAttachParser）。
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected String type;
    protected String id;
    protected String url;

    /**
     * The constructor is package-private, so subclasses must live in this package and fix their
     * type here.
     */
    CustomAttachment(String type) {
        this.type = type;
    }

    /**
     * A null data leaves the subclass fields as they are.
     */
    public void fromJson(String id, String url, JSONObject data) {
        this.id = id;
        this.url = url;
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, id, url, packData());
    }

    public String getUrl() {
        return url;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
