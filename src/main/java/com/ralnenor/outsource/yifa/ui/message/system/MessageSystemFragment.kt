package com.ralnenor.outsource.yifa.ui.message.system

import com.jeremyliao.liveeventbus.LiveEventBus
import com.ralnenor.lib.base.ext.observe
import com.ralnenor.lib.base.ext.postRunnable
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.mvvm.view.fragment.BaseFragment
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.isFastClick
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.lib.base.widget.RecycleViewDivider
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.message.messageKodeinModule
import com.ralnenor.outsource.yifa.ui.message.system.adapter.MessageSystemListAdapter
import com.ralnenor.outsource.yifa.utils.BizEvent
import com.ralnenor.outsource.yifa.utils.WEB_URL_MESSAGE
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import kotlinx.android.synthetic.main.message_system_fragment.view.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MessageSystemFragment : BaseFragment() {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(messageKodeinModule)
    }

    private val mViewModel: MessageSystemViewModel by instance()
    private val messageSystemListAdapter by lazy { MessageSystemListAdapter() }

    companion object {
        fun instance(): MessageSystemFragment = MessageSystemFragment()
    }

    override val layoutResId: Int
        get() = R.layout.message_system_fragment

    override fun binds() {

        requireView().rvMessageSystemClassify.addItemDecoration(
            RecycleViewDivider()
        )

        requireView().rvMessageSystemClassify.apply {
            messageSystemListAdapter.setOnItemChildClickListener { _, view, position ->
                val itemMsgSysBean = messageSystemListAdapter.getItem(position)
                when (view.id) {
                    R.id.tvMessageSystemItemSwipeRead -> {
                        // 标识已读
                        mViewModel.readMessageSystem(itemMsgSysBean.code)
                        itemMsgSysBean.unreadMsgCount = 0
                        messageSystemListAdapter.notifyItemChanged(position)

                        notifyUnreadMessageBadge()
                    }
                    R.id.tvMessageSystemItemSwipeClear -> {
                        // 清空
                        showYifaMsgDialog(
                            message = ResUtils.getString(R.string.message_system_swipe_clear_confirm_tips),
                            positive = ResUtils.getString(R.string.yes),
                            negative = ResUtils.getString(R.string.no),
                            positiveClick = {
                                mViewModel.clearMessageSystem(itemMsgSysBean.code)
                                itemMsgSysBean.unreadMsgCount = 0
                                itemMsgSysBean.lastMsgTime = null
                                messageSystemListAdapter.notifyItemChanged(position)

                                notifyUnreadMessageBadge()
                            }
                        )
                    }
                    R.id.clMessageSystemItemContent -> {
                        // Web view 查看内容
                        openWeb(url = WEB_URL_MESSAGE.replace("{msgType}", itemMsgSysBean.code))
                    }
                }
            }
            adapter = messageSystemListAdapter
        }

        requireView().smartRefreshMessageSystemContent.apply {
            setEnableLoadMore(false)
            setOnRefreshListener {
                mViewModel.getMessageSystemClassifyList()
            }
        }

        LiveEventBus.get(BizEvent.CleanUnreadMessage::class.java)
            .observe(this) {
                if (isSupportVisible) {
                    messageSystemListAdapter.data.forEach {
                        it.unreadMsgCount = 0
                    }
                    messageSystemListAdapter.notifyDataSetChanged()
                    notifyUnreadMessageBadge()
                    mViewModel.readAllMessageSystem()
                }
            }

        observe(mViewModel.stateLiveData, ::onNewState)
    }

    private fun onNewState(state: MessageSystemViewModel.ViewState) {
        loading(isLoading = state.isLoading)
        if (!state.isLoading) {
            requireView().smartRefreshMessageSystemContent.finishRefresh()
        }
        toast(state.toastMsg)
        state.data?.let { data ->
            messageSystemListAdapter.setList(data)
            messageSystemListAdapter.notifyDataSetChanged()
            notifyUnreadMessageBadge()
        }
    }

    private fun notifyUnreadMessageBadge() {
        var unreadCount = 0
        messageSystemListAdapter.data.forEach {
            unreadCount += it.unreadMsgCount
        }
        GlobalData.userInfo = GlobalData.userInfo.copy(unreadMsgCount = unreadCount)
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        postRunnable {
            if (isFastClick()) return@postRunnable
            mViewModel.getMessageSystemClassifyList()
        }
    }
}
