/*
 * A singleton that serves a face-verification web page's file chooser when the page asks for
 * video. It takes the WebView's callback, records a front-camera video and passes the video Uri
 * back. One pending callback is kept per API style. The host activity forwards its results to
 * receiveH5FaceVerifyResult and can call the public recordVideo once the camera permission answer
 * arrives.
 */
package com.ralnenor.outsource.yifa.ui.web.esign

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import pub.devrel.easypermissions.EasyPermissions

/**
 * H5 人脸核身：网页设置，以及人脸页面要求录像（accept 为 video）时的录像与结果回传
 */
class WBH5FaceVerifySDK private constructor() {

    companion object {
        /**
         * An activity result must carry this code for receiveH5FaceVerifyResult to claim it.
         */
        private const val VIDEO_REQUEST = 0x11
        private const val PERMISSION_REQUEST = 0x12
        private val INSTANCE = WBH5FaceVerifySDK()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /**
     * Holds the callback form used before API 21. deliver clears both pending callbacks together.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    @Suppress("UNUSED_PARAMETER")
    fun setWebViewSettings(webView: WebView, context: Context) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        // 人脸页面的录像预览需自动播放
        webView.settings.mediaPlaybackRequiresUserGesture = false
    }

    fun recordVideoForApiBelow21(uploadMsg: ValueCallback<Uri>?, acceptType: String, activity: Activity): Boolean {
        // Non-video accept types return false before any state changes, leaving the chooser to the
        // caller.
        if (!acceptType.startsWith("video")) return false
        uploadMessage = uploadMsg
        startRecord(activity)
        return true
    }

    fun recordVideoForApi21(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>?,
        activity: Activity,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        if (fileChooserParams.acceptTypes.none { it.startsWith("video") }) return false
        uploadMessageAboveL = filePathCallback
        startRecord(activity)
        return true
    }

    private fun startRecord(activity: Activity) {
        // Without permission, only the request is made. The recording waits for recordVideo to be
        // called again.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) recordVideo(activity)
        else EasyPermissions.requestPermissions(activity, "请同意使用相机功能", PERMISSION_REQUEST, Manifest.permission.CAMERA)
    }

    /**
     * 有待回传的录像请求时，有相机权限则开始录像（前置摄像头），否则以空结果结束该请求
     */
    fun recordVideo(activity: Activity) {
        // With no pending callback there is nothing to hand a video to, so no recording starts.
        if (uploadMessage == null && uploadMessageAboveL == null) return
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)) {
            // Answering with null ends the page's pending chooser request.
            deliver(null)
            return
        }
        // Quality 1 asks for high quality, and the camera-facing extra of 1 asks for the front
        // camera.
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            .putExtra("android.intent.extras.CAMERA_FACING", 1)
        activity.startActivityForResult(intent, VIDEO_REQUEST)
    }

    /**
     * 录像结果交回网页；不是本类发起的请求时返回 false
     */
    fun receiveH5FaceVerifyResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != VIDEO_REQUEST) return false
        // A cancelled or failed capture delivers null.
        deliver(if (resultCode == Activity.RESULT_OK) data?.data else null)
        return true
    }

    private fun deliver(uri: Uri?) {
        // Each pending callback receives one value, and then both fields are cleared, so a later
        // result cannot reach an old request.
        uploadMessageAboveL?.onReceiveValue(uri?.let { arrayOf(it) })
        uploadMessage?.onReceiveValue(uri)
        uploadMessageAboveL = null
        uploadMessage = null
    }
}
