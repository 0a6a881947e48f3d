/*
 * Makes fragments Kodein-aware, with the fragment itself as binding context. Subclasses must still
 * supply the kodein container; parentKodein exposes the nearest enclosing one.
 */
package com.ralnenor.lib.base.mvvm.view.fragment

import androidx.fragment.app.Fragment
import me.yokeyword.fragmentation.SupportFragment
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.kcontext

/**
 * 可注入的 [Fragment].
 */
abstract class InjectionFragment : SupportFragment(), KodeinAware {

    override val kodeinContext = kcontext<Fragment>(this)

    protected val parentKodein by closestKodein()

}
