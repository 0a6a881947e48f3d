/*
 * Wraps the utility library's permission request so callers pass optional lambdas for the granted
 * and denied outcomes. A null lambda means that outcome does nothing.
 */
package com.ralnenor.lib.base.ext

import com.blankj.utilcode.util.PermissionUtils

/**
 * 权限申请拓展
 * onGrantedMethod： 权限允许方法
 * onDeniedMethod： 权限拒绝方法
 */
fun requestStoragePermission(onGrantedMethod: (() -> Unit)? = null, onDeniedMethod: (() -> Unit)? = null) {
    PermissionUtils.permission("STORAGE").callback(object : PermissionUtils.SimpleCallback {
        override fun onGranted() {
            onGrantedMethod?.invoke()
        }

        override fun onDenied() {
            onDeniedMethod?.invoke()
        }
    }).request()
}

fun requestCameraPermission(onGrantedMethod: (() -> Unit)? = null, onDeniedMethod: (() -> Unit)? = null) {
    // Asks for the storage group as well as the camera group in one request.
    PermissionUtils.permission("STORAGE", "CAMERA").callback(object : PermissionUtils.SimpleCallback {
        override fun onGranted() {
            onGrantedMethod?.invoke()
        }

        override fun onDenied() {
            onDeniedMethod?.invoke()
        }
    }).request()
}
