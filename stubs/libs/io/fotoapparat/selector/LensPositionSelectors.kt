// Stands in for Fotoapparat's lens selectors (io.fotoapparat.selector).
package io.fotoapparat.selector

enum class LensPositionSelector { BACK, FRONT }

fun back() = LensPositionSelector.BACK

fun front() = LensPositionSelector.FRONT
