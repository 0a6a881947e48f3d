// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): taps on chat message items.
package com.netease.nim.uikit.api.model;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgItemEventListener {
    void onItemClick(Context context, IMMessage message);
}
