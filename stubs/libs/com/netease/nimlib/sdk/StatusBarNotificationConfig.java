// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): how incoming messages are shown in the status bar.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    // Opened on tap with extra NIMClient.EXTRA_NOTIFY_CONTENT (an ArrayList of the IMMessage).
    public Class<? extends Activity> notificationEntrance;
}
