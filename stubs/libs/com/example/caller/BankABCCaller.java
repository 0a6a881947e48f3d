// Stands in for the ABC bank app caller (com.example.caller): the bank app is not installed
// unless a test sets bankABCAvailable; the bank app would answer to the given callback activity.
package com.example.caller;

import android.app.Activity;

public class BankABCCaller {
    public static boolean bankABCAvailable = false;

    public static boolean isBankABCAvaiable(Activity activity) {
        return bankABCAvailable;
    }

    public static void startBankABC(Activity activity, String appId, String callbackId, String method, String tokenId) {}
}
