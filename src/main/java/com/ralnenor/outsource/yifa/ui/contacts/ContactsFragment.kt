/*
 * Shows a titled grid of contact categories whose items open their href in a web page, and covers
 * the content with a staff-status view when the user lacks permission. binds wires the grid
 * adapter, subscribes to UserInfoBean events from the bus and observes the view model's state.
 * startLoad then asks the view model for the category list. Each state it emits drives the loading
 * indicator, the toast and the grid contents.
 */
package com.ralnenor.outsource.yifa.ui.contacts

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.hjq.bar.TitleBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.contacts.adapter.ContactsCategoryGridAdapter
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.utils.emptyStaffStatus
import com.ralnenor.outsource.yifa.utils.emptyViewStaffStatus
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.removeViewFromParent
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ContactsFragment : BaseFragment() {

    companion object {
        fun instance(): ContactsFragment {
            return ContactsFragment()
        }
    }

    /**
     * The container extends the parent's bindings and adds the contacts module, and mViewModel
     * below is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(contactsKodeinModule)
    }

    private val mViewModel: ContactsViewModel by instance()

    private val contactsCategoryGridAdapter by lazy { ContactsCategoryGridAdapter() }

    override val layoutResId: Int = R.layout.contacts_fragment

    override fun binds() {
        initImmersionBar {}

        requireView().findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.nav_contacts)

        val rvContactsList = requireView().findViewById<RecyclerView>(R.id.rvContactsList)

        // The clicked position indexes the adapter's current list, so the href comes from the data
        // last set in onNewState.
        contactsCategoryGridAdapter.setOnItemClickListener { _, _, position ->
            val contactsCategoryItem = contactsCategoryGridAdapter.getItem(position)
            openWeb(url = contactsCategoryItem.href)
        }
        rvContactsList.adapter = contactsCategoryGridAdapter


        // With this fragment as lifecycle owner, each UserInfoBean posted on the bus re-decides
        // whether the staff-status overlay is shown.
        LiveEventBus.get(UserInfoBean::class.java)
            .observe(this, Observer {
                onUserInfoUpdate(it)
            })

        observe(mViewModel.stateLiveData) { onNewState(it) }
    }

    override fun startLoad() {
        mViewModel.getContactsCategoryList()
    }

    private fun onNewState(state: ContactsViewModel.ViewState) {
        loading(state.isLoading)
        toast(state.toastMsg)
        // A null data field leaves the grid as it is, while a non-null list replaces the whole
        // contents.
        state.data?.run {
            contactsCategoryGridAdapter.setList(this)
            contactsCategoryGridAdapter.notifyDataSetChanged()
        }
    }

    private fun onUserInfoUpdate(bean: UserInfoBean) {
        // A null hasPermission counts as no permission, but without a statusBean no overlay is
        // shown.
        if (bean.hasPermission != true && bean.statusBean != null) {
            // A view can have only one parent, so it is detached first; otherwise addView throws
            // when the same overlay is added again on a later update. It is MATCH_PARENT both ways,
            // so the overlay covers the whole content area.
            requireView().findViewById<FrameLayout>(R.id.flContactsContentLayout)
                .addView(emptyViewStaffStatus.emptyStaffStatus(bean.statusBean).removeViewFromParent(),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            // removeView does nothing when the overlay is not a child of the layout.
            requireView().findViewById<FrameLayout>(R.id.flContactsContentLayout)
                .removeView(emptyViewStaffStatus)
        }
    }

    /**
     * Lazy, so a single overlay instance is built on first use and reused by every later update.
     */
    private val emptyViewStaffStatus: View by lazy {
        emptyViewStaffStatus()
    }
}
