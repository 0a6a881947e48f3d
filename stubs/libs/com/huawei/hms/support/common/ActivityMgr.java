// Stands in for HMS ActivityMgr (com.huawei.hms.support.common): no HMS on this host.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    public void init(Application app) {}
}
