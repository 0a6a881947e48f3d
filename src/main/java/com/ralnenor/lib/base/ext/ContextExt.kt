/*
 * Provides Context and Fragment helpers for opening a URL externally, building or launching an
 * activity Intent by reified type, and inflating a layout. Each Fragment variant delegates to its
 * host activity.
 */
package com.ralnenor.lib.base.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * requireActivity throws if the fragment is not attached.
 */
fun Fragment.intent2Browser(url: String) = requireActivity().intent2Browser(url)

fun Context.intent2Browser(url: String) {
    // startActivity throws if no installed app can handle ACTION_VIEW for this URL.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    startActivity(intent)
}

inline fun <reified T : Activity> Context.createIntent(block: Intent.() -> Unit = {}) =
    Intent(this, T::class.java).apply { block() }

inline fun <reified A : Activity> Fragment.startActivity(configIntent: Intent.() -> Unit = {}) {
    requireActivity().apply {
        val intent = Intent(this, A::class.java)
        configIntent(intent)
        this.startActivity(intent)
    }
}

inline fun <reified A : Activity> Context.startActivity(configIntent: Intent.() -> Unit = {}) {
    val intent = Intent(this, A::class.java)
    configIntent(intent)
    this.startActivity(intent)
}

fun Fragment.inflateView(@LayoutRes resource: Int, root: ViewGroup? = null) =
    requireActivity().inflateView(resource, root)

/**
 * With a non-null root, View.inflate attaches the new view to it and returns the root rather than
 * the inflated view.
 */
fun Context.inflateView(@LayoutRes resource: Int, root: ViewGroup? = null): View =
    View.inflate(this, resource, root)
