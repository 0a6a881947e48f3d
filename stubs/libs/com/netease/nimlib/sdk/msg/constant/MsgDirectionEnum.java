// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): sent (Out) or received (In).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
