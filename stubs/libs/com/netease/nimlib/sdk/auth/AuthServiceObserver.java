// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): online status observers (NIMClient.getService).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
