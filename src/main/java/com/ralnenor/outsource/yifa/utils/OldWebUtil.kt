/*
 * Connects a WebView page to native features: camera capture, QR scanning, picking and uploading
 * files, and downloading and opening files. Each entry point casts the WebView's context to an
 * Activity or FragmentActivity, so the view must be hosted directly by one. Camera and ID-card
 * flows first request camera permission. They then start a screen on the UI thread with
 * start4Callback and handle its result in the callback. Uploads run on a plain background Thread.
 * Results go back to the page by loading javascript: URLs that call page functions, or through a
 * Kotlin callback that receives a base64 data URL.
 */
package com.ralnenor.outsource.yifa.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.URLUtil
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.FileUtils
import com.valteno.soft.IDCardActivity
import com.valteno.soft.PhotoActivity
import com.valteno.utils.PdaManager
import com.ess.filepicker.SelectOptions
import com.ess.filepicker.activity.SelectFileByScanActivity
import com.ess.filepicker.model.EssFile
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.config.PictureMimeType
import com.ralnenor.lib.base.ext.requestCameraPermission
import com.ralnenor.lib.base.ext.toast
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.ui.camera.TakePhotoViewfinderActivity
import com.ralnenor.outsource.yifa.ui.scan.ScanQRCodeActivity
import com.meltaria.override.callback.start4Callback
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale

/**
 * 遗留工厂的web拓展函数
 */
object OldWebUtil {

    fun takeHeadPhoto(view: WebView, callback: (String?) -> Unit) {
        takePhotoViewFinder(view, TakePhotoViewfinderActivity.VIEWFINDER_HEAD_PHOTO, callback)
    }

    fun takeIdCard(view: WebView, callback: (String?) -> Unit) {
        takePhotoViewFinder(view, TakePhotoViewfinderActivity.VIEWFINDER_ID_CARD, callback)
    }

    /**
     * Shared by takeHeadPhoto and takeIdCard, which differ only in the viewfinder type string. The
     * callback always receives either a data URL or null, including when permission is denied.
     */
    private fun takePhotoViewFinder(view: WebView, type: String, callback: (String?) -> Unit) {
        requestCameraPermission({
            val activity = (view.context as FragmentActivity)
            activity.runOnUiThread {
                val intent = Intent(activity, TakePhotoViewfinderActivity::class.java).apply {
                    putExtra(TakePhotoViewfinderActivity.REQUEST_VIEWFINDER_TYPE, type)
                }
                // The result URL string is turned into a Uri and then a File. A missing extra, a
                // cancelled screen or an unresolvable Uri all lead to callback(null).
                activity.start4Callback(intent) { resultCode: Int, data: Intent? ->
                    val imageUrl = data?.getStringExtra(TakePhotoViewfinderActivity.RESULT_IMAGE_URL)
                    val uri = imageUrl?.toUri()
                    val file = uri?.let { UriUtils.uri2File(it) }
                    if (file == null) {
                        callback(null)
                    } else {
                        // The file goes through compressImage, and the file it hands back is read
                        // whole into memory. Those bytes are base64-encoded and prefixed as a PNG
                        // data URL, so a 3-byte file becomes "data:image/png;base64," followed by
                        // 4 characters.
                        activity.compressImage(file) {
                            val byteString = EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByStream(it))
                            callback("data:image/png;base64,$byteString")
                        }
                    }
                }
            }
        }, {
            // Runs when camera permission is refused, so the page still gets an answer.
            toast(R.string.permission_request_denied_message)
            callback(null)
        })
    }

    /**
     * 拍照
     */
    fun takePhoto(view: WebView, gxdw: String?, userid: String?, czmk: String?) {
        requestCameraPermission({
            val activity = view.context as Activity
            // Opens the picture selector for camera capture only. The page is then given the first
            // captured path through displayImg before the upload starts.
            activity.pictureSelector(
                chooseMode = PictureMimeType.ofImage(),
                isDisplayCamera = false,
                selectOnlyCamera = true
            ) {
                it.firstOrNull()?.let { path ->
                    view.loadUrl("javascript:displayImg('$path')")
                    // The upload is a blocking network call, so it runs off the main thread. The
                    // WebView is only touched again through runOnUiThread.
                    Thread {
                        val file = FileUtils.getFileByPath(path)
                        val result = PdaManager.uploadFile3(
                            file,
                            com.ralnenor.lib.base.constant.CommonConstant.CURRENT_ENV.URL_UPLOAD_OLD,
                            gxdw,
                            userid,
                            czmk
                        )
                        // The page is only notified when the upload returns exactly "success". Any
                        // other result is dropped without a message.
                        if ("success" == result) {
                            val mTcimgname = file.name
                            // The remote folder is built from the three page arguments; for
                            // example gxdw "A", userid "u1" and czmk "m" give "A/u1/m".
                            val mTcimgimage = "$gxdw/$userid/$czmk"
                            activity.runOnUiThread {
                                view.loadUrl("javascript:_doPictureGroup('$mTcimgimage','$mTcimgname')")
                            }
                        }
                    }.start()
                }
            }
        }, {
            toast(R.string.permission_request_denied_message)
        })
    }

    /**
     * 头像
     */
    fun getIcon(view: WebView, gxdw: String?, userid: String?, czmk: String?) {
        requestCameraPermission({
            getIconOrIdCard(view, gxdw, userid, czmk, "1", PhotoActivity::class.java)
        }, {
            toast(R.string.permission_request_denied_message)
        })
    }

    /**
     * 身份证
     */
    fun getIdCard(view: WebView, gxdw: String?, userid: String?, czmk: String?) {
        requestCameraPermission({
            getIconOrIdCard(view, gxdw, userid, czmk, "2", IDCardActivity::class.java)
        }, {
            toast(R.string.permission_request_denied_message)
        });
    }

    /**
     * Shared by getIcon (flag "1", PhotoActivity) and getIdCard (flag "2", IDCardActivity). The
     * flag is forwarded to uploadFile4, and the page callback is the same _doPictureGroup call
     * that takePhoto uses.
     */
    private fun getIconOrIdCard(
        view: WebView,
        gxdw: String?,
        userid: String?,
        czmk: String?,
        flag: String,
        clzz: Class<*>
    ) {
        val activity = view.context as FragmentActivity
        activity.runOnUiThread {
            activity.start4Callback(Intent(activity, clzz)) { resultCode: Int, intent: Intent? ->
                if (resultCode != Activity.RESULT_OK) return@start4Callback
                // The capture screen returns its image location in the "path" extra.
                val path = intent?.getStringExtra("path")
                Thread {
                    val file = FileUtils.getFileByPath(path)
                    val result = PdaManager.uploadFile4(
                        file,
                        com.ralnenor.lib.base.constant.CommonConstant.CURRENT_ENV.URL_UPLOAD_OLD,
                        gxdw,
                        userid,
                        czmk,
                        flag
                    )
                    if ("success" == result) {
                        val mTcimgname = file.name
                        val mTcimgimage = "$gxdw/$userid/$czmk"
                        activity.runOnUiThread {
                            view.loadUrl("javascript:_doPictureGroup('$mTcimgimage','$mTcimgname')")
                            println("值: $mTcimgimage -- $mTcimgname")
                        }
                    }
                }.start()
            }
        }
    }

    /**
     * 扫码
     */
    fun doSm(view: WebView) {
        val activity = view.context as FragmentActivity
        activity.runOnUiThread {
            val intent = Intent(activity, ScanQRCodeActivity::class.java)
            intent.putExtra(ScanQRCodeActivity.HANDLE_SCAN_RESULT, false)
            activity.start4Callback(intent) { resultCode, data ->
                if (resultCode != Activity.RESULT_OK) {
                    return@start4Callback
                }
                // The scanned text comes back in the "SCAN_RESULT" extra. JSONObject.quote adds
                // the surrounding double quotes and escapes the text, so it is passed as a single
                // string argument.
                val result = data?.getStringExtra("SCAN_RESULT")
                if (result != null) {
                    // 扫码内容作为JS字符串字面量传入，防止注入
                    view.loadUrl("javascript:doReturnBySm(${JSONObject.quote(result)})")
                } else {
                    toast(R.string.parse_qr_code_failed_tips)
                }
            }
        }
    }

    fun goVideoActivity(view: WebView, url: String) {
        (view.context as FragmentActivity).openWeb(null, url, true)
    }

    /**
     * 文件上传
     */
    fun updateFile(view: WebView, gxdw: String?, userid: String?, czmk: String?) {
        val activity = view.context as FragmentActivity
        val selectOptions = SelectOptions.getCleanInstance().apply {
            themeId = R.style.Yifa_Old_FilePicker
            mFileTypes = arrayOf("Word文档", "Excel表格", "PDF文档")
            isSingle = true
            maxCount = 1 // 为1只能选择一个文件
        }

        activity.runOnUiThread {
            val intent = Intent(activity, SelectFileByScanActivity::class.java)
            // The picker's choices come back as an EssFile list under "extra_result_selection".
            activity.start4Callback(intent) { resultCode, data ->
                if (resultCode != Activity.RESULT_OK) return@start4Callback
                val list = data?.getParcelableArrayListExtra<EssFile>("extra_result_selection")

                list?.let { list ->
                    val file = list[0] ?: return@let
                    Thread {
                        val returnVal = PdaManager.upfile(
                            file.file,
                            com.ralnenor.lib.base.constant.CommonConstant.CURRENT_ENV.URL_UPLOAD_OLD,
                            gxdw,
                            userid,
                            czmk
                        )
                        if ("success" == returnVal) {
                            // Same "gxdw/userid/czmk" folder string as the photo uploads. It is
                            // passed to _doWjsc together with the quoted file name.
                            val returnVal2 = "$gxdw/$userid/$czmk"
                            activity.runOnUiThread {
                                // 文件名作为JS字符串字面量传入，防止注入
                                view.loadUrl("javascript:_doWjsc('$returnVal2'," + JSONObject.quote(file.name) + ")")
                            }
                        }
                    }.start()
                }
            }
        }
    }

    /**
     * 文件下载
     */
    @Throws(IOException::class)
    fun downloadFile(view: WebView, url: String?, fileName: String?) {
        val activity = view.context as Activity
        // Only http and https URLs pass; anything else, including null, shows a toast and stops.
        if (!URLUtil.isNetworkUrl(url)) {
            toast("不是有效的下载地址：$url")
            return
        }

        val myUrl = URL(url)
        val conn = myUrl.openConnection()

        // Connection and read failures outside the getInputStream try propagate to the caller, as
        // the @Throws annotation declares.
        conn.connect()
        val input: InputStream = try {
            conn.getInputStream()
        } catch (e: Exception) {
            e.printStackTrace()
            toast("无法获取文件")
            return
        }
        // contentLength is -1 when the server sends no length, so downloads of unknown size are
        // refused along with empty ones.
        val fileSize: Int = conn.contentLength
        if (fileSize <= 0) {
            input.close()
            toast("无法获取文件大小")
            return
        }
        toast("开始下载")

        // Files are saved under wxdata in external storage, with the page-supplied name appended.
        val saveDir = File(Environment.getExternalStorageDirectory().absolutePath + "/wxdata/")
        val savePath: String =
            Environment.getExternalStorageDirectory().absolutePath + "/wxdata/" + fileName   // 保存文件的路径
        val file = File(savePath)
        // Comparing canonical paths keeps the target inside wxdata. A name such as "../a.pdf"
        // resolves outside the folder and is refused, and the stream is closed before returning.
        if (!file.canonicalPath.startsWith(saveDir.canonicalPath + File.separator)) {
            try {
                input.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            toast("不是有效的文件名：$fileName")
            return
        }
        // An older file with the same name is removed so the download starts from an empty file.
        if (file.exists()) {
            file.delete()
        }
        saveDir.mkdirs()
        val output = FileOutputStream(
            savePath
        )
        // 读取大文件
        val buffer = ByteArray(1024)
        var readCount: Int
        // read returns the number of bytes filled, up to 1024, or -1 at end of stream. Only the
        // filled part of the buffer is written each time.
        while (input.read(buffer).also { readCount = it } != -1) {
            output.write(buffer, 0, readCount)
            output.flush()
            toast("下载中……")
        }
        // If closing throws, the exception is printed and the "download complete" toast is
        // skipped, but the open step below still runs.
        try {
            input.close()
            output.close()
            toast("下载完成！")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The saved file is handed to another app to view it.
        val file1 = FileUtils.getFileByPath(savePath)
        if (file1.exists()) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //避免出现 FileUriExposedException
                    FileProvider.getUriForFile(activity, "com.valteno.soft.fileprovider", file1)
                } else {
                    Uri.fromFile(file1)
                }
                val docType = getMIMEType(file1.absolutePath)
                if (docType != "*/*") {
                    intent.setDataAndType(uri, docType)
                } else {
                    intent.setDataAndType(
                        uri,
                        "application/pdf"
                    )
                }
                // NEW_TASK is added so the viewer can be started from the context given.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(intent)
                // 使用intent启动其他Activity
            } catch (e: Exception) {
                e.printStackTrace()
                toast("手机中没有打开该文件的应用\n请先下载相关应用")
            }
        }
    }

    //方法中获取URL文件类型
    private fun getMIMEType(filePath: String): String {
        var type = "*/*"
        val index = filePath.lastIndexOf(".")
        if (index < 0) return type
        // The extension keeps its leading dot and is lower-cased, so "/x/Report.DOCX" gives
        // ".docx" and matches the Word table entry.
        val end: String = filePath.substring(index, filePath.length).lowercase(Locale.ROOT)
        if (end == "") return type
        //循环查找出MIME类型
        for (i in MIME_MapTable.indices) {
            if (end == MIME_MapTable[i][0]) type = MIME_MapTable[i][1]
        }
        return type
    }

    /**
     * 文件的MIME类型
     */
    private val MIME_MapTable =
        arrayOf(arrayOf(".3gp", "video/3gpp"), arrayOf(".3gpp", "video/3gpp"), arrayOf(
            ".avi",
            "video/x-msvideo"
        ),
            arrayOf(".fvi", "video/isivideo"), arrayOf(".flv", "video/x-msvideo"), arrayOf(".m4u", "video/vnd.mpegurl"), arrayOf(
                ".m4v",
                "video/x-m4v"
            ),
            arrayOf(".mp4", "video/mp4"), arrayOf(".mpe", "video/mpeg"), arrayOf(".mpeg", "video/mpeg"), arrayOf(
                ".mpg",
                "video/mpeg"
            ),
            arrayOf(".mpg4", "video/mp4"), arrayOf(".mng", "video/x-mng"), arrayOf(".movie", "video/x-sgi-movie"),
            arrayOf(".doc", "application/msword"), arrayOf(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
            arrayOf(".xls", "application/vnd.ms-excel"), arrayOf(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"), arrayOf(
                "",
                "*/*"
            )
        )
}
