/*
 * Lets a FragmentActivity start an activity for a result and get the result in a lambda.
 * start4Callback finds or adds one tagged CallbackFragment. That fragment gives each launch its
 * own request code and keeps the lambda under it. onActivityResult removes the lambda and calls it
 * with the result code and data.
 */
package com.meltaria.override.callback

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private const val TAG = "com.meltaria.override.callback"

/**
 * startActivityForResult whose result (resultCode, data) goes to [callback], through a headless
 * fragment kept on the activity.
 */
fun FragmentActivity.start4Callback(intent: Intent, callback: (Int, Intent?) -> Unit) {
    // commitNow attaches the fragment synchronously, so it is added before start calls
    // startActivityForResult on it, and a second call finds it by TAG.
    val fragment = supportFragmentManager.findFragmentByTag(TAG) as? CallbackFragment
        ?: CallbackFragment().also { supportFragmentManager.beginTransaction().add(it, TAG).commitNow() }
    fragment.start(intent, callback)
}

@JvmName("start4CallbackOf")
fun start4Callback(activity: FragmentActivity, intent: Intent, callback: (Int, Intent?) -> Unit) =
    activity.start4Callback(intent, callback)

class CallbackFragment : Fragment() {
    private val callbacks = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 1

    fun start(intent: Intent, callback: (Int, Intent?) -> Unit) {
        val requestCode = nextRequestCode++
        callbacks[requestCode] = callback
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Because of remove, each callback runs at most once. A request code with no stored
        // callback is ignored.
        callbacks.remove(requestCode)?.invoke(resultCode, data)
    }
}
