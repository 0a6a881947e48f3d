// Stands in for Fotoapparat's CameraConfiguration (io.fotoapparat.configuration).
package io.fotoapparat.configuration

class CameraConfiguration {
    companion object {
        fun default() = CameraConfiguration()
    }
}
