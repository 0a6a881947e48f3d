// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): online status.
package com.netease.nimlib.sdk.auth;

public enum StatusCode {
    UNLOGIN, LOGINED, PWD_ERROR;

    // True where the SDK does not log in again by itself.
    public boolean wontAutoLogin() {
        return this == UNLOGIN || this == PWD_ERROR;
    }
}
