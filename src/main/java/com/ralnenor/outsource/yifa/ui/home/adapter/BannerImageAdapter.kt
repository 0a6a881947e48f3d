/*
 * Shows each BannerBean's picUrl in the banner's image holder through loadImage, passing
 * img_banner_default along.
 */
package com.ralnenor.outsource.yifa.ui.home.adapter

import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.home.bean.BannerBean
import com.youth.banner.holder.BannerImageHolder

/**
 * The list starts with one empty BannerBean, so the banner has an item before real data is set.
 */
class BannerImageAdapter :
    com.youth.banner.adapter.BannerImageAdapter<BannerBean>(mutableListOf(BannerBean())) {

    override fun onBindView(holder: BannerImageHolder, data: BannerBean, position: Int, size: Int) {
        holder.imageView.loadImage(data.picUrl, R.drawable.img_banner_default)
    }
}
