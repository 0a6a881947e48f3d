/*
 * Keeps a MagicIndicator in step with a ViewPager2 by passing each page-change event (scroll,
 * select, scroll-state) straight to the indicator; the registered callback is not unregistered
 * here.
 */
package com.ralnenor.outsource.yifa.utils

import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * VP2与指示器绑定
 */
fun ViewPager2.bindIndicator(indicator: MagicIndicator) = registerOnPageChangeCallback(object :
    ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        indicator.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        indicator.onPageScrollStateChanged(state)
    }
})
