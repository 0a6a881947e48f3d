// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): a custom (non-chat) notification.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomNotification implements Serializable {
    private String fromAccount;
    private String content;
    private String apnsText;
    private long time;

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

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
