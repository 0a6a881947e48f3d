// Stands in for JPush's UPSUnRegisterCallBack (cn.jpush.android.ups).
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
