// Stands in for Fotoapparat (io.fotoapparat) on a host without a camera: a picture is a plain
// frame of the CameraView's size.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView

class Fotoapparat(context: Context, private val view: CameraView) {

    fun start() {}

    fun stop() {}

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {}

    fun takePicture() = PhotoResult(view)
}
