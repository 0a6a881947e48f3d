// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): what a session screen does for its modules.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage msg);
}
