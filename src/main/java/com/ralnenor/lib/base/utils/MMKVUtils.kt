/*
 * Gives one MMKV store with a fixed ID, created through a Kodein singleton binding on the first
 * read of INSTANCE and reused afterwards.
 */
package com.ralnenor.lib.base.utils

import com.tencent.mmkv.MMKV
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

object MMKVUtils : KodeinAware {
    override val kodein = Kodein.lazy(false) {
        bind<MMKV>() with singleton {
            MMKV.mmkvWithID("YIFA")
        }
    }
    @JvmStatic
    val INSTANCE: MMKV by instance()
}
