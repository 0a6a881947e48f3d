// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): handler of vendor-push notification taps.
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    // payload: the push's key-value extras; true when the app handled the tap.
    boolean onNotificationClicked(Context context, Map<String, String> payload);
}
