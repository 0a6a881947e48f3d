/*
 * Holds one image url and is Serializable, so it can be put in a Bundle or Intent.
 */
package com.netease.nim.uikit.main.extension;

import java.io.Serializable;

/**
 * 自定义消息里的一张图片
 */
public class CustomChatImageBean implements Serializable {

    private String url;

    public CustomChatImageBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
