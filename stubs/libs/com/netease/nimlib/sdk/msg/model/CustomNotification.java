// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): a custom (non-chat) notification.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotification {
    private String content;
    private String apnsText;
    private long time;

    // The payload, usually JSON.
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // Text shown to the user.
    public String getApnsText() {
        return apnsText;
    }

    public void setApnsText(String apnsText) {
        this.apnsText = apnsText;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
