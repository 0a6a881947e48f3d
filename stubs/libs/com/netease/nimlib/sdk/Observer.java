// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): observer of SDK events.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
