// Stands in for JPush's JPushMessageReceiver (cn.jpush.android.service): no push service sends to it.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Empty here, so no callback runs; JPush's receiver dispatches broadcasts to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {}

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {}

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {}

    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {}
}
