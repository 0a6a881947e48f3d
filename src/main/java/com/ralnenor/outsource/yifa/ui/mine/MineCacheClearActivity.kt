/*
 * Cache-clearing screen with two actions: clearing Glide's disk image cache, and clearing chat
 * data up to a chosen cutoff. Each action shows a loading indicator before its async work, then
 * hides it and shows a success toast in the completion callback. Clearing chat data chains a list
 * dialog of time ranges into a confirm dialog. It maps the chosen index to an epoch-millisecond
 * end time through getTimeMill and passes that time to nimClearCache.
 */
package com.ralnenor.outsource.yifa.ui.mine

import android.widget.TextView
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.lib.base.glide.clearGlideDiskCache
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.lib.base.utils.ResUtils
import com.ralnenor.lib.base.utils.loading
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.nim.nimClearCache
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import com.ralnenor.outsource.yifa.utils.showYifaListDialog
import com.ralnenor.outsource.yifa.utils.showYifaMsgDialog
import java.util.Calendar
import org.kodein.di.Kodein

class MineCacheClearActivity : BaseActivity() {

    /**
     * Bindings resolve through parentKodein and are built on first access.
     */
    override val kodein: Kodein = Kodein.lazy { extend(parentKodein) }

    override val layoutResId: Int = R.layout.mine_cache_clear_activity

    override fun binds() {

        findViewById<TitleBar>(R.id.titleViewId).setTitle(R.string.cache_clear)

        findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener { onBackPressedSupport() }


        findViewById<TextView>(R.id.tvMineCacheClearAppData).setOnClickListener {
            // The indicator stays up until Glide reports completion in the callback below.
            loading(true)
            clearGlideDiskCache(this) {
                loading(false)
                toast(ResUtils.getString(R.string.cache_clear_success))
            }
        }

        findViewById<TextView>(R.id.tvMineCacheClearChat).setOnClickListener {

            // index is the position in cache_clear_choose_time, so the when below relies on that
            // array's order. item fills the confirm text.
            showYifaListDialog(ResUtils.getString(R.string.cache_clear_chat_tips), ResUtils.getStringArray(R.array.cache_clear_choose_time).toList()) { index, item ->
                showYifaMsgDialog(ResUtils.getString(R.string.cache_clear_chat_time_confirm_tips, item),
                        ResUtils.getString(R.string.confirm), {
                    loading(true)
                    // 0 means everything
                    val time = when (index) {
                        1 -> {
                            getTimeMill(Calendar.MONTH, -1)
                        }
                        2 -> {
                            //3个月前
                            getTimeMill(Calendar.MONTH, -3)
                        }
                        3 -> {
                            //6个月前
                            getTimeMill(Calendar.MONTH, -6)
                        }
                        4 -> {
                            //一年前
                            getTimeMill(Calendar.YEAR, -1)
                        }
                        else -> 0L
                    }
                    //清空到指定时间的数据
                    nimClearCache(endTime = time) {
                        // Loading is hidden only here, so it stays visible if the clear never
                        // calls back.
                        loading(false)
                        toast(ResUtils.getString(R.string.cache_clear_success))
                    }
                }, ResUtils.getString(R.string.cancel))

            }
        }

    }

    /**
     * Returns epoch milliseconds from the current time moved by amount of the calendar field.
     */
    fun getTimeMill(field: Int, amount: Int): Long {
        // Calendar.add clamps the day when the target month is shorter: one month back from March
        // 31 gives the last day of February.
        val instance = Calendar.getInstance()
        instance.add(field, amount)
        return instance.timeInMillis
    }

}
