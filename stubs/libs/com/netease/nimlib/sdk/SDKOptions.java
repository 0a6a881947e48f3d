// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): SDK configuration.
package com.netease.nimlib.sdk;

public class SDKOptions {
    // Status-bar notice for incoming messages; null posts none.
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
