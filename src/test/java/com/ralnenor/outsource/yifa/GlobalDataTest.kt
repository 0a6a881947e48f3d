/*
 * Checks that the auth token and environment saved by the app outlive a simulated process restart,
 * and that a blank stored environment falls back to produce. restart() wipes GlobalData in memory,
 * then attaches and creates a fresh YifaApp, so each assertion sees only what the app rebuilt from
 * the store.
 */
package com.ralnenor.outsource.yifa

import android.app.Application
import android.content.Context
import com.ralnenor.lib.base.constant.CommonConstant
import com.ralnenor.lib.base.utils.MMKVUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class GlobalDataTest : AppTest() {
    /** What a new process has in memory: the default environment and GlobalData's initial fields; the store stays. */
    private fun restart(): YifaApp {
        CommonConstant.CURRENT_ENV = CommonConstant.Environment.produce()
        // Every static String field of GlobalData becomes empty and every boolean becomes false;
        // fields of other types keep their values.
        GlobalData::class.java.declaredFields.forEach {
            it.isAccessible = true
            if (it.type == String::class.java) it.set(null, "") else if (it.type == Boolean::class.java) it.setBoolean(null, false)
        }
        return YifaApp().apply {
            // attach is not public, so it is invoked by reflection to give the new app a base
            // context before onCreate runs.
            Application::class.java.getDeclaredMethod("attach", Context::class.java).apply { isAccessible = true }
                .invoke(this, RuntimeEnvironment.getApplication().baseContext)
            onCreate()
        }
    }

    @Test
    fun savedEnvironmentAndTokenSurviveRestart() {
        GlobalData.currentAuthToken = server.tokenFor("13800000002")
        val app = restart()
        assertEquals(server.apiBase(), CommonConstant.CURRENT_ENV.URL_BASE)
        app.updateUserInfo()
        idleUntil { GlobalData.userInfo.mobile == "13800000002" }

        // A blank stored value must not be used as an environment; the next restart has to fall
        // back to produce.
        MMKVUtils.INSTANCE.encode("current_env", " ")
        restart()
        assertEquals(CommonConstant.Environment.produce().URL_BASE, CommonConstant.CURRENT_ENV.URL_BASE)
    }
}
