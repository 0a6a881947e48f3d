/*
 * Tests the mine page. It checks what the page shows for each of three roles as the signed-in user
 * changes under an open main screen. It checks the screens and web pages its rows open, with the
 * token and user fields in their addresses, and logout with confirmation. It also covers avatars
 * picked on the page or the info screen, then uploaded and saved, and clearing Glide's disk cache.
 * pickPicture answers the picker a screen started with the file URI of a PNG copied into the cache
 * dir.
 */
package com.ralnenor.outsource.yifa.ui.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ralnenor.lib.base.utils.MMKVUtils
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.GlobalData
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.YifaApp
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.index.openIndex
import com.ralnenor.outsource.yifa.ui.index.page
import com.ralnenor.outsource.yifa.ui.index.tab
import com.ralnenor.outsource.yifa.ui.launcher.LauncherActivity
import com.ralnenor.outsource.yifa.ui.login.answerDialogYes
import com.ralnenor.outsource.yifa.ui.login.bean.UserInfoBean
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.ui.web.grantCameraAndStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class MineFragmentTest : AppTest() {
    /**
     * A getter, so the application is looked up on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each call, so every use sees the page's current view.
     */
    private fun IndexActivity.mine() = page<MineFragment>()
    private fun IndexActivity.text(id: Int) = mine().findViewById<TextView>(id).text.toString()

    /** Picks a picture in the picker [a] started, as the user would. */
    private fun pickPicture(a: Activity) {
        // Takes the intent the screen started for a result, so receiveResult can match the answer
        // to that request.
        val picker = shadowOf(a).nextStartedActivityForResult
        val file = File(app.cacheDir, "picked.png").apply { writeBytes(File("stubs/server/files/icon-blue.png").readBytes()) }
        // RESULT_OK with the file URI as data is how the picker's answer reaches the screen.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun profileFollowsTheRole() {
        val a = openIndex("13800000001")
        a.tab("我的")
        // Gives, in order, whether the detail card and the stall, e-pay and entry-record rows are
        // visible.
        val shown = { listOf(R.id.cvMineInfoDetailLayout, R.id.tvMineMineStall, R.id.tvMineMineEPaySetting, R.id.tvMineMineEntryRecord)
            .map { a.mine().findViewById<View>(it).visibility == View.VISIBLE } }
        idleUntil { a.text(R.id.tvMineInfoName) == "张建国" }
        assertEquals("138****0001", a.text(R.id.tvMineInfoPhoneNumber))
        assertTrue(a.text(R.id.tvMineInfoDetailOne).endsWith("市场管理部"))
        assertEquals(listOf(true, false, false, false), shown())
        // Signing in another user while the page is open makes the page follow the new user
        // without being rebuilt.
        signIn("13800000002")
        idleUntil { a.text(R.id.tvMineInfoName) == "李秀英" }
        assertEquals(listOf(false, true, true, false), shown())
        signIn("13800000003")
        idleUntil { a.text(R.id.tvMineInfoName) == "王磊" }
        assertTrue(a.text(R.id.tvMineInfoDetailTwo).endsWith("秀英服饰"))
        assertEquals(listOf(true, false, false, true), shown())
    }

    @Test
    fun linksOpenTheirScreensTheVersionShowsAndLogoutConfirmed() {
        val a = openIndex("13800000002")
        // Waits for the version info fetched at start, so the version screen has something to
        // show.
        idleUntil { GlobalData.versionBean.versionCode == 230 }
        a.tab("我的")
        // Clicks a row and takes the activity it started, so each call sees only its own intent.
        val open = { id: Int -> a.mine().findViewById<View>(id).performClick(); shadowOf(a).nextStartedActivity }
        val token = GlobalData.currentAuthToken
        // The e-pay address carries the current token and the user's jyhXh value.
        assertEquals(server.h5Base() + "epaySetting?access_token=$token&jyhXh=JYH0101",
            open(R.id.tvMineMineEPaySetting).getStringExtra("yifa_web_url"))
        assertTrue(open(R.id.tvMineMineStall).getStringExtra("yifa_web_url")!!.startsWith(server.h5Base() + "employeesList?access_token=$token&id=10002&jyhXh=JYH0101&userType=2"))
        assertTrue(open(R.id.tvMineMineMessageSetting).getStringExtra("yifa_web_url")!!.startsWith(server.h5Base() + "messageSet?"))
        assertEquals(MineAccountSafeActivity::class.java.name, open(R.id.tvMineMineAccountAndSecurity).component?.className)
        assertEquals(MineCacheClearActivity::class.java.name, open(R.id.tvMineMineCacheClear).component?.className)
        // The version screen is built from the intent the row started.
        val version = Robolectric.buildActivity(MineVersionActivity::class.java, open(R.id.tvMineMineVersionAbout)).setup().get()
        assertEquals("版本：2.3.0", version.findViewById<TextView>(R.id.tvMineVersionInfoName).text.toString())
        assertTrue(version.findViewById<TextView>(R.id.tvMineVersionInfoDesc).text.startsWith("1. 新增电子签约功能"))

        a.mine().findViewById<View>(R.id.tvMineMineLogout).performClick()
        // The confirm tap runs inside catchingExit. Afterwards the token and the stored count are
        // cleared and the launcher has been started from the application.
        catchingExit { answerDialogYes() }
        assertEquals("", GlobalData.currentAuthToken)
        assertEquals(0, MMKVUtils.INSTANCE.decodeInt("countNum", -1))
        assertEquals(LauncherActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun avatarPickedOnMineOrTheInfoScreenIsUploadedAndSaved() {
        // Permissions are granted first, so tapping the avatar reaches the dialog and then the
        // picker.
        grantCameraAndStorage()
        val a = openIndex("13800000002")
        a.tab("我的")
        a.mine().findViewById<View>(R.id.ivMineInfoAvatar).performClick()
        answerDialogYes()
        pickPicture(a)
        // An uploaded avatar's address starts with the API base with prod-api/ swapped for files/.
        // The wait therefore ends only once the upload's address is stored.
        idleUntil { GlobalData.userInfo.avatar.orEmpty().startsWith(server.apiBase().replace("prod-api/", "files/")) }
        val first = GlobalData.userInfo.avatar

        val info = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        assertEquals("138****0002", info.findViewById<TextView>(R.id.tvMineInfoDetailPhoneNumber).text.toString())
        info.findViewById<View>(R.id.ivMineInfoDetailAvatar).performClick()
        pickPicture(info)
        idleUntil { GlobalData.userInfo.avatar != first }
        val second = GlobalData.userInfo.avatar
        // Wiping the user info and fetching it again shows that the second avatar was saved by the
        // server, not only held in memory.
        GlobalData.userInfo = UserInfoBean.empty()
        YifaApp.INSTANCE.updateUserInfo()
        idleUntil { GlobalData.userInfo.avatar == second }
    }

    @Test
    fun cacheClearEmptiesTheImageDiskCache() {
        Glide.tearDown() // an earlier test's Glide would clear that test's cache dir
        val a = Robolectric.buildActivity(MineCacheClearActivity::class.java).setup().get()
        // The file goes in Glide's default disk-cache folder under cacheDir, so clearing must
        // remove it.
        val cached = File(app.cacheDir, "image_manager_disk_cache/old.0").apply { parentFile!!.mkdirs(); writeText("x") }
        a.findViewById<View>(R.id.tvMineCacheClearAppData).performClick()
        idleUntil { toastText() == "清除成功" }
        assertFalse(cached.exists())
    }
}
