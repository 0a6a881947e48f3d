/*
 * Adds a tap-to-clear icon to an AppCompatEditText. onTextChanged shows the icon at the right once
 * the text is non-empty and removes it when the text is empty. A release over the icon's strip in
 * onTouchEvent sets empty text, which runs onTextChanged again and hides the icon.
 */
package com.ralnenor.lib.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.ralnenor.lib.base.R

/**
 *Description:EditText，带清空
 */
class ClearEditText : AppCompatEditText {

    /**
     * Tracks whether the right drawable currently holds the clear icon, so the drawables are
     * rebuilt only when this flips rather than on every keystroke.
     */
    private var clearVisible: Boolean = false
    /**
     * The setter is renamed on the JVM so it does not clash with setOnTextChangedListener, which
     * has the same signature.
     */
    @set:JvmName("assignOnTextChangedListener") var onTextChangedListener: ((text: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null

    // 右侧清空图标可点击区域的左边界
    private val drawableTouchRangeXLeft: Int get() {
        // Example: width 300, paddingRight 16 and an icon 48 wide give 236, so a release with x
        // above 236 clears the text. With no icon, the bound is width minus paddingRight. It is
        // computed on each touch, so it follows the field's current width.
        return (width - paddingRight - (clearDrawable?.intrinsicWidth ?: 0))
    }
    private var clearDrawable: Drawable? = ContextCompat.getDrawable(context, R.mipmap.ic_clean_text)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // This test does not check clearVisible, and the event still goes on to super.
            MotionEvent.ACTION_UP -> if (event.x > drawableTouchRangeXLeft && event.x < width) {
                // 抬起的时候，判断是否在右侧图标处，
                // x 为点击触发的x坐标焦点，为右侧按钮的图标的x轴,大于此值，在右侧图标的宽度范围内
                setText("")
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // The listener is called on every change, before the icon is updated.
        onTextChangedListener?.invoke(s, start, count, after)
        if (s.isNotEmpty() && null != clearDrawable) {
            if (!clearVisible) {
                clearVisible = true
                val drawables: Array<Drawable?> = compoundDrawables
                // Keeps the left, top and bottom drawables and replaces only the right one, at
                // index 2.
                setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], clearDrawable, drawables[3])
            }
        } else {
            if (clearVisible) {
                clearVisible = false
                val drawables: Array<Drawable?> = compoundDrawables
                setCompoundDrawablesWithIntrinsicBounds(
                    drawables[0],
                    drawables[1],
                    null,
                    drawables[3]
                )
            }
        }
    }

    fun setClearDrawable(drawable: Drawable?) {
        if (clearDrawable != drawable) {
            clearDrawable = drawable
            val drawables: Array<Drawable?> = compoundDrawables
            // The new icon appears only if the icon is already showing; otherwise it waits for the
            // next change to non-empty text.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], if (clearVisible) clearDrawable else null, drawables[3])
        }
    }

    fun setOnTextChangedListener(listener: ((text: CharSequence, start: Int, before: Int, count: Int) -> Unit)? = null) {
        this.onTextChangedListener = listener
    }

}
