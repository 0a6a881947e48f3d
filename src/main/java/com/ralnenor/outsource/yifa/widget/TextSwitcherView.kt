/*
 * Shows one string of a list at a time and, once started, moves to the next every 3000 ms with a
 * fade, wrapping back to the first. setTextData shows item 0 without animation and cancels any
 * pending step. startSwitcher sets the switching flag and schedules the first step. The flag lets
 * onAttachedToWindow schedule it again after onDetachedFromWindow removed it. Each step schedules
 * the next itself.
 */
package com.ralnenor.outsource.yifa.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * 滚动消息：按固定间隔循环切换文字，currentIndex 为当前展示的条目
 */
class TextSwitcherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextSwitcher(context, attrs) {

    private var textData: List<String> = emptyList()
    private var switching = false

    var currentIndex = 0
        private set

    private val switchTask = object : Runnable {
        override fun run() {
            // With zero or one item the task ends without posting again, so switching stops until
            // startSwitcher is called.
            if (textData.size > 1) {
                // Wraps round: with 3 items the index runs 0, 1, 2, 0.
                currentIndex = (currentIndex + 1) % textData.size
                setText(textData[currentIndex])
                postDelayed(this, SWITCH_INTERVAL)
            }
        }
    }

    init {
        setFactory {
            TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }
        }
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    fun setTextData(data: List<String>) {
        // Switching stops here and restarts only on startSwitcher or a new attach while the flag
        // is set.
        removeCallbacks(switchTask)
        textData = data
        currentIndex = 0
        setCurrentText(data.firstOrNull())
    }

    fun startSwitcher() {
        switching = true
        removeCallbacks(switchTask)
        postDelayed(switchTask, SWITCH_INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (switching) startSwitcher()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(switchTask)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val SWITCH_INTERVAL = 3000L
    }
}
