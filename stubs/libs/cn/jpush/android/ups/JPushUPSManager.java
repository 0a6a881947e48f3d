// Stands in for JPush's JPushUPSManager (cn.jpush.android.ups): no push server answers here.
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    public static void registerToken(Context context, String appKey, String appId, String appSecret, UPSRegisterCallBack callBack) {}

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {}
}
