// Stands in for ChinaUMS UnifyPay (com.chinaums.pppay.unify): no pay app on this device, so every
// request is answered "1003" (pay client not installed) through the listener, on the main thread.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin instance = new UnifyPayPlugin();
    private UnifyPayListener listener;

    public static UnifyPayPlugin getInstance(Context context) {
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        UnifyPayListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onResult("1003", "支付客户端未安装"));
    }
}
