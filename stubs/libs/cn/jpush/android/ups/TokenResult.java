// Stands in for JPush's TokenResult (cn.jpush.android.ups).
package cn.jpush.android.ups;

public class TokenResult {
}
