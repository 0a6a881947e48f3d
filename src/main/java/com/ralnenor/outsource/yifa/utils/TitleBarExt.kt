/*
 * Lets a TitleBar take up to three optional lambdas instead of a full OnTitleBarListener object; a
 * null lambda makes that click do nothing.
 */
package com.ralnenor.outsource.yifa.utils

import android.view.View
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

fun TitleBar.setOnTitleBarListener(leftClick: ((View) -> Unit)? = null, titleClick: ((View) -> Unit)? = null, rightClick: ((View) -> Unit)? = null) {
    setOnTitleBarListener(object : OnTitleBarListener {
        override fun onLeftClick(v: View) {
            leftClick?.invoke(v)
        }
        override fun onTitleClick(v: View) {
            titleClick?.invoke(v)
        }
        override fun onRightClick(v: View) {
            rightClick?.invoke(v)
        }
    })
}
