// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): entry point. The cloud can't be had, so the
// services are one in-process IM (InProcessIM); init() starts it afresh, as a new process would.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.StatusCode;

public class NIMClient {
    // Intent extra of the status-bar notice: ArrayList<IMMessage>.
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    private static InProcessIM im = new InProcessIM(null, null);

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        im = new InProcessIM(context.getApplicationContext(), options);
    }

    // AuthService, AuthServiceObserver, MsgService or MsgServiceObserve.
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(im);
    }

    public static StatusCode getStatus() {
        return im.status;
    }

    // The logged-in account, or null.
    public static String getAccount() {
        return im.account;
    }
}
