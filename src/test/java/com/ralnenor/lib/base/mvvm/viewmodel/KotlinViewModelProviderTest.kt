/*
 * Checks that the LauncherViewModel the Kodein container gives an activity survives recreation of
 * that activity. A separately built instance of the same screen gets a different one.
 */
package com.ralnenor.lib.base.mvvm.viewmodel

import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.launcher.LauncherViewModel
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric

class KotlinViewModelProviderTest : AppTest() {
    @Test
    fun recreatedScreenGetsTheStoredViewModel() {
        val screen = Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val first = screen.get()
        val model = first.direct.instance<LauncherViewModel>()
        // recreate replaces the activity object with a new one, as a configuration change does.
        screen.recreate()
        assertNotSame(first, screen.get())
        assertSame(model, screen.get().direct.instance<LauncherViewModel>())
        val other = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertNotSame(model, other.direct.instance<LauncherViewModel>())
    }
}
