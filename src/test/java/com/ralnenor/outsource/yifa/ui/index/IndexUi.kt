package com.ralnenor.outsource.yifa.ui.index

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.YifaApp
import okhttp3.OkHttpClient
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The first view under this one showing [text]. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}

/** Taps the row showing [text], once the list is laid out. */
fun RecyclerView.tapRow(text: String) {
    shadowOf(Looper.getMainLooper()).idle()
    findContainingItemView(withText(text)!!)!!.performClick()
}

/** Signs [phone] in and opens the main screen, which renews the token and fetches the user again. */
fun AppTest.openIndex(phone: String): IndexActivity {
    signIn(phone)
    var user = GlobalData.userInfo
    val a = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
    idleUntil { GlobalData.userInfo !== user }
    // over loopback that user info can come before the pages exist: fetch it once more
    user = GlobalData.userInfo
    YifaApp.INSTANCE.updateUserInfo()
    idleUntil { GlobalData.userInfo !== user }
    idleNetwork()
    return a
}

/** Runs the main looper until no request is under way and nothing waits on it (a call's answer is posted before it ends). */
fun AppTest.idleNetwork() = idleUntil {
    YifaApp.INSTANCE.kodein.direct.instance<OkHttpClient>().dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle
}

/** The view of the main screen's page [T]. */
inline fun <reified T : Fragment> IndexActivity.page(): View = supportFragmentManager.fragments.first { it is T }.requireView()

fun IndexActivity.tab(title: String) = findViewById<View>(R.id.miIndexNavigator).withText(title)!!.performClick()

/** The address of the web page this activity opened last, or null. */
fun Activity.webUrl(): String? = shadowOf(this).nextStartedActivity?.getStringExtra("yifa_web_url")
