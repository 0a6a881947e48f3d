/*
 * Builds and fills the empty-state views for lists. The Fragment overloads go through the host
 * activity, which inflates the layout. emptyStaffStatus then fills the staff layout's image, tip
 * and action from a StatusBean. It returns the same view, so the calls can be chained.
 * removeViewFromParent detaches a view so it can be given to a new parent.
 */
package com.ralnenor.outsource.yifa.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ralnenor.lib.base.ext.inflateView
import com.ralnenor.lib.base.glide.loadImage
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean

/**
 * A view with no parent is left as it is. The view itself is returned, so it can be passed
 * straight on.
 */
fun View.removeViewFromParent(): View {
    (parent as ViewGroup?)?.removeView(this)
    return this
}

/**
 * requireActivity throws if the fragment is not attached to an activity.
 */
fun Fragment.emptyViewStaffStatus(): View {
    return this.requireActivity().emptyViewStaffStatus()
}

fun Context.emptyViewStaffStatus(): View {
    return inflateView(R.layout.staff_menu_empty_layout)
}

fun View.emptyStaffStatus(bean: UserInfoBean.StatusBean): View {
    val ivStaffMenuEmptyImage = findViewById<ImageView>(R.id.ivStaffMenuEmptyImage)
    val tvStaffMenuEmptyTips = findViewById<TextView>(R.id.tvStaffMenuEmptyTips)
    val tvStaffMenuEmptyAction = findViewById<TextView>(R.id.tvStaffMenuEmptyAction)

    // If any of the three ids is missing, for example on another layout, nothing is changed and
    // the view is returned as it is.
    if (ivStaffMenuEmptyImage != null && tvStaffMenuEmptyTips != null && tvStaffMenuEmptyAction != null) {

        ivStaffMenuEmptyImage.loadImage(bean.statusImage)
        ivStaffMenuEmptyImage.visibility = if (bean.statusImage.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvStaffMenuEmptyTips.text = bean.statusTips
        tvStaffMenuEmptyTips.visibility = if (bean.statusTips.isNullOrEmpty()) View.GONE else View.VISIBLE

        tvStaffMenuEmptyAction.text = bean.statusActionText
        tvStaffMenuEmptyAction.setOnClickListener {
            bean.statusActionHref?.let { href ->
                context.openWeb(url = href)
            }
        }
        // The action is shown only when both its text and its link are non-empty, so a visible
        // button has a link to open.
        tvStaffMenuEmptyAction.visibility =
            if (bean.statusActionText.isNullOrEmpty() || bean.statusActionHref.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    return this
}


fun Fragment.emptyViewRecycle(): View {
    return this.requireActivity().emptyViewRecycle()
}
fun Context.emptyViewRecycle(): View {
    return inflateView(R.layout.recycle_empty_layout)
}
