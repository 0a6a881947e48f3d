// Stands in for zxing-lite 1.x OnCaptureCallback (com.king.zxing).
package com.king.zxing;

public interface OnCaptureCallback {
    // true: the result is taken here and not returned to the caller.
    boolean onResultCallback(String result);
}
