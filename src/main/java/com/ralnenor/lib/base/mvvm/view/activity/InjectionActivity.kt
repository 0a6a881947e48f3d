/*
 * Supplies activities with a Kodein container that extends the nearest enclosing container and is
 * kept across configuration changes.
 */
package com.ralnenor.lib.base.mvvm.view.activity

import androidx.appcompat.app.AppCompatActivity
import me.yokeyword.fragmentation.SupportActivity
import org.kodein.di.Copy
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.kcontext

/**
 * 可注入的 [AppCompatActivity].
 */
abstract class InjectionActivity : SupportActivity(), KodeinAware {

    override val kodeinContext = kcontext<AppCompatActivity>(this)
    protected val parentKodein by closestKodein()
    /**
     * Copy.All copies every binding of the parent into this container instead of only delegating
     * to it.
     */
    override val kodein by retainedKodein { extend(parentKodein, copy = Copy.All) }

}
