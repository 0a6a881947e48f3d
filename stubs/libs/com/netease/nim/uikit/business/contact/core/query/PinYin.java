// Stand-in for the NetEase NIM UIKit (com.netease.nim.uikit): pinyin table for contact search (no search uses it here).
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    // True once init() has run.
    public static boolean validate() {
        return context != null;
    }
}
