// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): UIKit settings.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    // Directory for images, audio and logs.
    public String appCacheDir;
}
