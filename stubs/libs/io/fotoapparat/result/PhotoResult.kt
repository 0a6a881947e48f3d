// Stands in for Fotoapparat's photo results (io.fotoapparat.result): a blank frame of the view's
// size, handed over on the main thread as the library does.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View

data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

class PhotoResult(private val view: View) {
    fun toBitmap() = PendingResult {
        BitmapPhoto(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888), 0)
    }
}

class PendingResult<T>(private val produce: () -> T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(produce()) }
    }
}
