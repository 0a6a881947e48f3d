/*
 * Keeps the application Context in a static field for code that has no Context of its own.
 */
package com.netease.nim.uikit.main;

import android.content.Context;

/**
 * 云信全局缓存
 */
public class NIMCache {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        NIMCache.context = context.getApplicationContext();
    }
}
