// Stands in for zxing-lite 1.x CaptureHelper (com.king.zxing) on a host without a camera: a decoded
// text is handed in through onResult(String), as the library's decoder does.
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

public class CaptureHelper {
    private final Activity activity;
    private OnCaptureCallback onCaptureCallback;

    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    public void onCreate() {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    // Unless the callback takes the result (returns true), it goes back to the caller as SCAN_RESULT.
    public void onResult(String result) {
        if (onCaptureCallback != null && onCaptureCallback.onResultCallback(result)) return;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        activity.finish();
    }
}
