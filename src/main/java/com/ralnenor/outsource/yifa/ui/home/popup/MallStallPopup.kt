/*
 * Drop-down popup that lets the user pick a mall and, depending on the login role, one of that
 * mall's stalls, then reports the choice through selectListener. Malls and stalls share one
 * RecyclerView. onPreShow attaches the mall adapter and highlights the current mall from
 * GlobalData. A tap on a mall either reports that mall alone or swaps the stall adapter into the
 * same list. setList must run before the popup is shown, because it both fills the malls and
 * installs the mall click handler. Both adapters share one row layout, one selection highlight and
 * one badge holder.
 */
package com.ralnenor.outsource.yifa.ui.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralnenor.lib.base.glide.loadImageCircle
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.home.bean.MallBean
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView
import razerdp.basepopup.BasePopupWindow
import timber.log.Timber

class MallStallPopup(context: Context) : BasePopupWindow(context) {
    /**
     * Receives the chosen mall and its stall. The stall is null when a manager picks a mall, or
     * when selectMallStall finds a mall with no stalls and no matching number.
     */
    var selectListener: ((mall: MallBean, stall: MallBean.StallBean?) -> Unit)? = null
    private val mallAdapter by lazy { MallAdapter() }

    /**
     * Built lazily, so the stall list only exists once a non-manager taps a mall.
     */
    private val stallAdapter by lazy {
        StallAdapter().apply {
            setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInRight)
            setOnItemClickListener { _, _, position ->
                if (selectPosition != position) {
                    selectPosition = position
                }
                // The mall comes from mallAdapter.selectPosition, which the mall click handler set
                // before it swapped this adapter in.
                selectListener?.invoke(mallAdapter.getItem(mallAdapter.selectPosition), getItem(position))
                dismiss()
            }
        }
    }

    init {
        setAlignBackground(true)
    }

    fun setList(list: List<MallBean>) {
        mallAdapter.apply {
            setList(list)
            notifyDataSetChanged()
            // Registered here rather than at creation, so each call to setList replaces the
            // previous handler.
            setOnItemClickListener { _, _, position ->
                if (selectPosition != position) {
                    selectPosition = position
                }
                // The manager picks a mall directly; other roles go on to choose one of its stalls
                when (GlobalData.loginRole) {
                    UserInfoBean.LOGIN_ROLE_MANAGER -> {
                        selectListener?.invoke(getItem(position), null)
                        dismiss()
                    }
                    else -> {
                        stallAdapter.setList(getItem(position).stalls)
                        // recyclerView is the list mallAdapter is attached to; it now shows
                        // stalls, and the next onPreShow puts the malls back.
                        recyclerView.adapter = stallAdapter
                        // Set to -1 so no stall is highlighted unless one matches the current
                        // business number; the default of 0 would otherwise mark the first stall.
                        stallAdapter.selectPosition = -1
                        GlobalData.currentBusinessNumber.let { businessNumber ->
                            if (!businessNumber.isNullOrEmpty()) {
                                // There is no early exit, so if two stalls share a business number
                                // the later one stays selected.
                                stallAdapter.data.forEachIndexed { index, stallBean ->
                                    if (businessNumber == stallBean.businessNumber) {
                                        stallAdapter.selectPosition = index
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects in code: reports the mall with the given id without showing or dismissing the popup
     * and without moving any row highlight. An empty id or an unknown mall reports nothing.
     */
    fun selectMallStall(mallId: String?, businessNumber: String?) {
        if (!mallId.isNullOrEmpty()) {
            mallAdapter.data.find { it.mallId == mallId }?.let { mall ->
                var stallBean = mall.stalls?.getOrNull(0)
                if (!businessNumber.isNullOrEmpty()) {
                    mall.stalls?.forEach {
                        if (businessNumber == it.businessNumber) {
                            stallBean = it
                        }
                    }
                }
                selectListener?.invoke(mall, stallBean)
            }
        }
    }

    override fun onPreShow(): Boolean {
        return try {
            Timber.tag(null).i("currentMallId = ${GlobalData.currentMallId}\n" +
                    "currentBusinessNumber = ${GlobalData.currentBusinessNumber}")

            with(contentView) {
                findViewById<RecyclerView>(R.id.rvMallStallContent).apply {
                    mallAdapter.apply {
                        // If no mall id matches, selectPosition keeps its previous value, which
                        // starts at 0.
                        GlobalData.currentMallId.let { mallId ->
                            if (!mallId.isNullOrEmpty()) {
                                data.forEachIndexed { index, mallBean ->
                                    if (mallId == mallBean.mallId) {
                                        selectPosition = index
                                    }
                                }
                            }
                        }
                    }
                    // Reassigning the adapter restores the mall list after an earlier visit
                    // switched the view to stalls.
                    adapter = mallAdapter
                }
            }
            return super.onPreShow()
        } catch (e: Exception) {
            // Any exception while preparing the list returns false instead of the base class's
            // result.
            false
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.mall_stall_popup_layout)
    }

    override fun onCreateShowAnimation(): Animation {
        // Values are fractions of the popup's own height: -1.0 starts one full height above, so
        // the popup slides down into place, and dismissing reverses this.
        return createTranslateYAnimation(-1.0f, 0f)
    }

    override fun onCreateDismissAnimation(): Animation {
        return createTranslateYAnimation(0f, -1.0f)
    }

    private fun createTranslateYAnimation(fromYValue: Float, toYValue: Float): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            fromYValue,
            Animation.RELATIVE_TO_SELF,
            toYValue
        ).apply {
            // 200 ms, slowing toward the end.
            duration = 200
            interpolator = DecelerateInterpolator()
        }
    }

    open class MallStallAdapter<T> : BaseQuickAdapter<T, MallStallAdapter.ViewHolder>(R.layout.mall_stall_item_layout) {
        /**
         * The highlighted row starts at 0, so the first row is selected until this changes; every
         * assignment redraws all rows.
         */
        var selectPosition = 0
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun convert(holder: ViewHolder, item: T) {
            with(holder) {
                // The row's selected state drives the highlight, by comparing against the holder's
                // adapter position at bind time.
                itemView.isSelected = selectPosition == adapterPosition
            }
        }

        class ViewHolder(view: View) : BaseViewHolder(view) {
            /**
             * Created once per holder on first use and reused on every rebind. It is attached to
             * the row's container, centred vertically at the end, and offset 15dp horizontally.
             */
            val badge: Badge by lazy {
                QBadgeView(view.context)
                    .bindTarget(view.findViewById<ConstraintLayout>(R.id.clMallStallItemLayout))
                    .setBadgeTextSize(ResUtils.getDimension(R.dimen.dp_9), false) // 图标数字字体的大小
                    .setGravityOffset(ResUtils.getDimension(R.dimen.dp_15), 0f, false)
                    .setBadgeGravity(Gravity.CENTER_VERTICAL or Gravity.END)
                    .setShowShadow(false)
            }
        }
    }

    class MallAdapter : MallStallAdapter<MallBean>() {
        override fun convert(holder: ViewHolder, item: MallBean) {
            super.convert(holder, item)
            holder.itemView.apply {
                // Mall rows show only the icon and name; the subtitle line is hidden.
                findViewById<TextView>(R.id.tvMallStallItemTextSub).visibility = View.GONE
                findViewById<ImageView>(R.id.ivMallStallItemImage).apply {
                    loadImageCircle(item.mallIcon, R.drawable.ic_logo_round)
                }
                findViewById<TextView>(R.id.tvMallStallItemText).apply {
                    text = item.mallName
                }
            }
            // Per-mall count, set again on every bind so recycled rows never keep another mall's
            // number.
            holder.badge.setBadgeNumber(item.msgCount)
        }
    }

    class StallAdapter : MallStallAdapter<MallBean.StallBean>() {
        override fun convert(holder: ViewHolder, item: MallBean.StallBean) {
            super.convert(holder, item)
            holder.itemView.apply {
                // Stall rows hide the image and show the stall name with the stall number as the
                // subtitle.
                findViewById<ImageView>(R.id.ivMallStallItemImage).visibility = View.GONE
                findViewById<TextView>(R.id.tvMallStallItemText).apply {
                    text = item.stallName
                }
                findViewById<TextView>(R.id.tvMallStallItemTextSub).apply {
                    text = item.stallNumber
                }
            }
            holder.badge.setBadgeNumber(item.msgCount)
        }
    }

}

/**
 * Uses the hosting activity as the context; requireActivity throws if the fragment is not
 * attached.
 */
fun Fragment.createMallStallPopup(): MallStallPopup = requireActivity().createMallStallPopup()

fun Context.createMallStallPopup(): MallStallPopup {
    return MallStallPopup(this)
}

fun BasePopupWindow.setOnDismissListener(onDismiss: () -> Unit) {
    // Wraps a plain lambda in BasePopupWindow's listener class, replacing any listener set before.
    onDismissListener = object : BasePopupWindow.OnDismissListener() {
        override fun onDismiss() {
            onDismiss.invoke()
        }
    }
}

fun BasePopupWindow.setOnShowListener(onShow: () -> Unit) {
    // The lambda runs just before the popup shows; returning true every time means this hook never
    // blocks showing.
    setOnBeforeShowCallback(object : BasePopupWindow.OnBeforeShowCallback {
        override fun onBeforeShow(anchorView: View?, popupView: View?, alignBackground: Boolean): Boolean {
            onShow.invoke()
            return true
        }
    })
}
