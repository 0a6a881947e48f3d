// Stands in for Fotoapparat's CameraView (io.fotoapparat.view): a plain view, no preview.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs)
