/*
 * Flips a view 180 degrees from its current rotation with no visible animation.
 */
package com.ralnenor.lib.base.ext

import android.view.View

/**
 * Description: 旋转180度
 *
 */
fun View.animateUpsideDown() {
    animate()
        .rotationBy(180F)
        .setDuration(0)
        .start()
}
