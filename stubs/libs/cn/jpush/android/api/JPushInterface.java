// Stands in for the JPush client (cn.jpush.android.api): no push service on this host; the alias
// it is given is kept in memory (public, for a test to read) and nothing is reported.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static String alias;

    public static void setDebugMode(boolean debug) {}

    public static void setChannel(Context context, String channel) {}

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {}

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void cleanTags(Context context, int sequence) {}

    public static void clearLocalNotifications(Context context) {}

    public static void reportNotificationOpened(Context context, String msgId, byte platform) {}
}
