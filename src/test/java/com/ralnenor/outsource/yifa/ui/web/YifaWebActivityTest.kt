/*
 * Tests the app's WebView screen, YifaWebActivity, without a real page. Each test calls the
 * screen's web clients and JavaScript bridge methods directly, then checks the intents, loads,
 * evaluated scripts and toasts that follow through Robolectric shadows. The top-level helpers are
 * also used by the scan and e-sign tests: js makes a bridge call off the main thread and then
 * drains the main looper, page opens a screen through an app launcher, chooserParams imitates a
 * file input, and grantCameraAndStorage grants runtime permissions. Before each test, 13800000002
 * is signed in, and open replaces the screen under test.
 */
package com.ralnenor.outsource.yifa.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import com.blankj.utilcode.util.UtilsTransActivity
import com.ess.filepicker.model.EssFile
import com.hjq.bar.TitleBar
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.camera.MediaStoreFake
import com.ralnenor.outsource.yifa.ui.camera.TakePhotoViewfinderActivity
import com.ralnenor.outsource.yifa.ui.index.IndexActivity
import com.ralnenor.outsource.yifa.ui.login.dialogText
import com.ralnenor.outsource.yifa.ui.login.next
import com.ralnenor.outsource.yifa.ui.login.returnResult
import com.ralnenor.outsource.yifa.ui.login.tap
import com.ralnenor.outsource.yifa.ui.login.target
import com.ralnenor.outsource.yifa.ui.login.toastText
import com.ralnenor.outsource.yifa.ui.web.esign.H5Activity
import com.ralnenor.outsource.yifa.utils.openWeb
import com.ralnenor.outsource.yifa.widget.YifaWebView
import com.netease.nim.uikit.business.session.activity.MessageActivity
import com.valteno.soft.PhotoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

/** A page's bridge call, made on a thread of its own as the WebView's JavaBridge thread does. */
fun js(call: () -> Unit) {
    // Holds an exception from the bridge thread, so it fails the test here instead of ending only
    // that thread.
    var failure: Throwable? = null
    thread { try { call() } catch (e: Throwable) { failure = e } }.join()
    failure?.let { throw it }
    // Runs whatever the bridge call posted to the main thread, so assertions see its effects.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Opens a screen the way the app's screens do: [open] (openWeb and the like) called from an activity. */
inline fun <reified T : Activity> page(open: Activity.() -> Unit): T {
    // A bare Activity acts as the caller, so the intent the launcher starts is recorded by its
    // shadow.
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    host.open()
    // Builds the real screen from that recorded intent, so it gets exactly the extras the launcher
    // set.
    return Robolectric.buildActivity(T::class.java, shadowOf(host).nextStartedActivity).setup().get()
}

/** What a page's file input asks for. */
fun chooserParams(accept: String) = object : WebChromeClient.FileChooserParams() {
    // Only the accept type varies. The input opens one file and asks for no capture.
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf(accept)
    override fun isCaptureEnabled() = false
    override fun getTitle() = null
    override fun getFilenameHint() = null
    override fun createIntent() = Intent()
}

/**
 * Grants the permissions on the application's shadow, so permission checks pass without any
 * prompt.
 */
fun grantCameraAndStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

class YifaWebActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var a: YifaWebActivity
    // Looked up on each use because each open replaces a.
    private val web get() = a.findViewById<YifaWebView>(R.id.wvWebPageContent)
    // Each read rewrites p.png in the cache from the test server's icon file.
    private val png get() = File(app.cacheDir, "p.png").apply { writeBytes(File("stubs/server/files/icon-blue.png").readBytes()) }

    private fun open(url: String, title: String = "标题") {
        a = page { openWeb(title, url) }
    }

    // A main-frame GET with a user gesture, as shouldOverrideUrlLoading receives it for a tapped
    // link.
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Before
    fun signInStall() = signIn("13800000002")

    @Test
    fun pageOpensWithSessionUrlTitlesAndNavigation() {
        // {user_id} is replaced by the signed-in user's id, 10002, and showNativeNav=1 makes the
        // native title bar visible.
        open(server.h5Base() + "p?id={user_id}&showNativeNav=1")
        assertEquals(server.h5Base() + "p?id=10002&showNativeNav=1", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.flWebPageNativeTitle).visibility)
        assertEquals("标题", a.findViewById<TitleBar>(R.id.tbWebPageTitleBar).title)
        // A title from the page replaces the one passed to openWeb.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "页面")
        assertEquals("页面", a.findViewById<TitleBar>(R.id.tbWebPageTitleBar).title)
        // With history reported at page finish, the back button steps back in the WebView once
        // instead of closing, and the close button finishes the screen.
        shadowOf(web).setCanGoBack(true)
        shadowOf(web).webViewClient.onPageFinished(web, null)
        a.tap(R.id.ivWebPageBack)
        assertEquals(1, shadowOf(web).goBackInvocations)
        a.tap(R.id.tvWebPageClose)
        assertTrue(a.isFinishing)

        // Without showNativeNav in the URL, the native bar stays hidden until the page asks for it
        // over the bridge.
        open(server.h5Base() + "p")
        assertEquals(View.GONE, a.findViewById<View>(R.id.flWebPageNativeTitle).visibility)
        js { a.showNativeNav() }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.flWebPageNativeTitle).visibility)
    }

    @Test
    fun linksForPhoneAndPayAppsLeaveThePage() {
        open(server.h5Base() + "p")
        val client = shadowOf(web).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:4008001234")))
        assertEquals(Intent.ACTION_DIAL, a.next()!!.action)
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://wap/pay?x=1")))
        assertEquals("weixin://wap/pay?x=1", a.next()!!.dataString)
        val tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?id=1"
        assertTrue(client.shouldOverrideUrlLoading(web, request(tenpay)))
        assertEquals(tenpay, shadowOf(web).lastLoadedUrl)
        assertEquals("https://pay.xiaofubao.com", shadowOf(web).lastAdditionalHttpHeaders["Referer"])
        assertTrue(!client.shouldOverrideUrlLoading(web, request(server.h5Base() + "q")))
    }

    @Test
    fun fileChooserReturnsPickedFilesOrNothingWithoutPermission() {
        open(server.h5Base() + "p")
        // Starts non-null, so assertNull below proves the callback really ran with null.
        var picked: Array<Uri>? = arrayOf()
        val params = chooserParams("image/*")
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params)
        // Without permission, the screen first starts utilcode's permission activity. Answering -1
        // (PERMISSION_DENIED) for every permission gives the page null and shows the denied toast.
        val ask = Robolectric.buildActivity(UtilsTransActivity::class.java, a.next()).setup().get()
        val asked = shadowOf(ask).lastRequestedPermission
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        assertNull(picked)
        assertEquals(app.getString(R.string.permission_request_denied_message), toastText())

        grantCameraAndStorage()
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params)
        shadowOf(Looper.getMainLooper()).idle()
        // Once permission is granted, a chooser is started for result, wrapping an intent typed
        // with the input's accept value. The returned Uri reaches the page as a one-element array.
        val chooser = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertArrayEquals(arrayOf(Uri.fromFile(png)), picked)
    }

    @Test
    fun loginUserOnlyForAllowedHosts() {
        open(server.h5Base() + "p")
        // onPageStarted records the page's URL. loginUser gives the user's JSON only while that
        // URL is on the h5 host, and an empty string once another site starts.
        shadowOf(web).webViewClient.onPageStarted(web, server.h5Base() + "p", null)
        assertTrue(a.loginUser().contains("\"UserType\":2"))
        // the page went on to another site: that site gets nothing
        shadowOf(web).webViewClient.onPageStarted(web, "http://other.example/p", null)
        assertEquals("", a.loginUser())
    }

    @Test
    fun bridgeOpensPagesAndApps() {
        open(server.h5Base() + "p")
        // openNewWebPage fills {user_id} as openWeb does. The calls from openNewWebPageAndClose on
        // finish this screen, so a fresh one is opened before each.
        js { a.openNewWebPage(server.h5Base() + "n?id={user_id}") }
        assertEquals(server.h5Base() + "n?id=10002", a.next()!!.getStringExtra(YifaWebActivity.YIFA_WEB_URL))
        js { a.openNewWebPageEsign(server.h5Base() + "e") }
        assertEquals(H5Activity::class.java.name, a.next().target())
        js { a.goVideoActivity(server.h5Base() + "v") }
        assertTrue(a.next()!!.getBooleanExtra(YifaWebActivity.YIFA_WEB_USE_NATIVE_TITLE, false))
        js { a.callPhone("4008001234") }
        assertEquals("tel:4008001234", a.next()!!.dataString)
        js { a.openPhoto(server.h5Base() + "a.png") }
        assertEquals("image/*", a.next()!!.type)
        js { a.openNewWebPageAndClose(server.h5Base() + "n") }
        assertEquals(YifaWebActivity::class.java.name, a.next().target())
        assertTrue(a.isFinishing)
        open(server.h5Base() + "p")
        js { a.goBackHomepage() }
        assertEquals(IndexActivity::class.java.name, a.next().target())
        assertTrue(a.isFinishing)
        open(server.h5Base() + "p")
        js { a.closeWebPage() }
        assertTrue(a.isFinishing)
    }

    @Test
    fun createImNeedsAMemberAndP2POpensTheChat() {
        open(server.h5Base() + "p")
        // An empty imId is refused with a toast that comes later, hence the wait. createIMP2P
        // opens the chat for the account given.
        js { a.createIM("""{"imId":""}""") }
        idleUntil { toastText() == "缺少群成员" }
        js { a.createIMP2P("yf10001") }
        assertEquals("yf10001", a.next()!!.getStringExtra(MessageActivity.EXTRA_ACCOUNT))
    }

    @Test
    fun takeHeadPhotoSendsTheViewfinderShotToThePage() {
        MediaStoreFake.install()
        grantCameraAndStorage()
        open(server.h5Base() + "p")
        // The argument names the page function to call. The viewfinder is started for result, and
        // its shot comes back to the page as a data-URL argument of onHead.
        js { a.takeHeadPhoto("onHead") }
        val shot = Robolectric.buildActivity(TakePhotoViewfinderActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
        shot.tap(R.id.ivTakePhotoViewfinderTake)
        shadowOf(Looper.getMainLooper()).idle()
        returnResult(a, shot)
        idleUntil { shadowOf(web).lastEvaluatedJavascript != null }
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("onHead('data:image/png;base64,/9j/"))
    }

    @Test
    fun oldUploadsGoToTheOldUploadUrlThenToThePage() {
        MediaStoreFake.install()
        grantCameraAndStorage()
        open(server.h5Base() + "p")
        // Goes through PhotoActivity, which opens the viewfinder. Both results are handed back
        // level by level. The page then gets _doPictureGroup with the three arguments joined as
        // gx/u1/head and the uploaded file name.
        js { a.getIcon("gx", "u1", "head") }
        val photo = Robolectric.buildActivity(PhotoActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
        val shot = Robolectric.buildActivity(TakePhotoViewfinderActivity::class.java, photo.next()).setup().get()
        shot.tap(R.id.ivTakePhotoViewfinderTake)
        shadowOf(Looper.getMainLooper()).idle()
        returnResult(photo, shot)
        returnResult(a, photo)
        idleUntil { shadowOf(web).lastLoadedUrl == "javascript:_doPictureGroup('gx/u1/head','media1.jpg')" }

        js { a.takePhoto("gx", "u1", "cam") }
        // The camera intent names an output Uri. The picture is written into the cache under that
        // Uri's last segment, and the result carries no data because the photo is already at the
        // output.
        val camera = shadowOf(a).nextStartedActivityForResult.intent
        File(app.cacheDir, camera.getParcelableExtra<Uri>("output")!!.lastPathSegment!!).writeBytes(png.readBytes())
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null)
        idleUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:_doPictureGroup('gx/u1/cam','IMG_") }

        // The file picker's answer uses the same extra and EssFile list as
        // SelectFileByScanActivity. The apostrophe in the name shows it is sent in double quotes,
        // so it cannot end the JS string.
        js { a.updateFile("gx", "u1", "doc") }
        val doc = File(app.cacheDir, "it's.png").apply { writeBytes(png.readBytes()) }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("extra_result_selection", arrayListOf<Parcelable>(EssFile(doc))))
        idleUntil { shadowOf(web).lastLoadedUrl == "javascript:_doWjsc('gx/u1/doc',\"it's.png\")" }
    }

    @Test
    fun scanResultGoesToThePageQuoted() {
        open(server.h5Base() + "p")
        js { a.doSm() }
        val scan = shadowOf(a).nextStartedActivityForResult.intent
        // handleScanResult false makes the scanner return the text instead of acting on it. The
        // text is sent to the page in double quotes, as with file names.
        assertEquals(false, scan.getBooleanExtra("handleScanResult", true))
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "a'b"))
        assertEquals("javascript:doReturnBySm(\"a'b\")", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun downloadSavesUnderTheDownloadFolderAndRefusesBadInput() {
        open(server.h5Base() + "p")
        // The PDF's URL is built by swapping the h5 path for the test server's files path. It is
        // saved under wxdata in external storage with the given name, and a view intent typed
        // application/pdf follows. A name with .. and an ftp URL are each refused with a toast.
        val pdf = server.h5Base().replace("h5/", "files/market-rules.pdf")
        js { a.downloadFile(pdf, "rules.pdf") }
        val saved = File(Environment.getExternalStorageDirectory(), "wxdata/rules.pdf")
        assertArrayEquals(File("stubs/server/files/market-rules.pdf").readBytes(), saved.readBytes())
        assertEquals("application/pdf", a.next()!!.type)
        js { a.downloadFile(pdf, "../rules.pdf") }
        assertEquals("不是有效的文件名：../rules.pdf", toastText())
        js { a.downloadFile("ftp://x/rules.pdf", "rules.pdf") }
        assertEquals("不是有效的下载地址：ftp://x/rules.pdf", toastText())
    }

    @Test
    fun shareToMomentsAsksToTurnOnTheService() {
        grantCameraAndStorage()
        open(server.h5Base() + "p")
        // The share JSON lists image URLs and text. Picking Moments in the popup leads to a dialog
        // asking to turn on the automatic moments service.
        js { a.shareWeChat("""{"images":["${server.h5Base().replace("h5/", "files/icon-blue.png")}"],"text":"t"}""") }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvSharePopupMoments).performClick()
        idleUntil { dialogText() == app.getString(R.string.share_open_auto_moment_tips) }
    }
}
