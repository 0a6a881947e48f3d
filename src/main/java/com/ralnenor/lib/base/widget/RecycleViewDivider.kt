/*
 * getItemOffsets reserves dividerHeight pixels below every child. onDraw fills exactly that strip
 * for each visible child, spanning the list's width inside its left and right padding.
 */
package com.ralnenor.lib.base.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A 1px light-grey line under each item of a vertical list.
 */
class RecycleViewDivider : RecyclerView.ItemDecoration() {

    private val dividerHeight = 1
    private val paint = Paint().apply { color = Color.parseColor("#EEEEEE") }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The line starts below the child's bottom margin, where the reserved gap lies. A
            // child with bottom 300 and margin 8 gets a line from 308 to 309.
            val top = (child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin).toFloat()
            c.drawRect(left, top, right, top + dividerHeight, paint)
        }
    }
}
