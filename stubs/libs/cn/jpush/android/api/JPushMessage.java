// Stands in for JPush's JPushMessage (cn.jpush.android.api), an alias/tag operation result.
package cn.jpush.android.api;

public class JPushMessage {
}
