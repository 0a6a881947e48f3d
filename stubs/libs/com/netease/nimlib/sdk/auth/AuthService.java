// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): login service (NIMClient.getService).
package com.netease.nimlib.sdk.auth;

public interface AuthService {
    // LOGINED for a non-empty account and token, PWD_ERROR otherwise; observers hear the new status.
    void login(LoginInfo info);

    void logout();
}
