// Stands in for UnionPay's UPPayAssistEx (com.unionpay): the pay plugin is not installed here (-1).
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }
}
