// Stands in for Heytap push (com.heytap.msp.push): no push service on this host.
package com.heytap.msp.push;

import android.content.Context;

public class HeytapPushManager {
    public static void init(Context context, boolean needLog) {}
}
