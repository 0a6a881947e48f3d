package com.valteno.utils

import java.io.File
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/*
 * Old web uploads: a multipart POST to the given URL of gxdw, userid, czmk ("" when null), flag (uploadFile4
 * only) and the part "file". Returns the body of a 2xx answer (the server's "success"), else "fail: <why>".
 */
object PdaManager {
    private val client by lazy { OkHttpClient() }

    fun uploadFile3(file: File, url: String, gxdw: String?, userid: String?, czmk: String?) =
        upload(file, url, gxdw, userid, czmk, null)

    fun uploadFile4(file: File, url: String, gxdw: String?, userid: String?, czmk: String?, flag: String) =
        upload(file, url, gxdw, userid, czmk, flag)

    fun upfile(file: File, url: String, gxdw: String?, userid: String?, czmk: String?) =
        upload(file, url, gxdw, userid, czmk, null)

    private fun upload(file: File, url: String, gxdw: String?, userid: String?, czmk: String?, flag: String?): String {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("gxdw", gxdw.orEmpty())
            .addFormDataPart("userid", userid.orEmpty())
            .addFormDataPart("czmk", czmk.orEmpty())
            .apply { flag?.let { addFormDataPart("flag", it) } }
            .addFormDataPart("file", file.name, file.asRequestBody())
            .build()
        val request = Request.Builder().url(url).post(body).build()
        return try {
            client.newCall(request).execute().use {
                if (it.isSuccessful) it.body?.string().orEmpty() else "fail: ${it.code}"
            }
        } catch (e: IOException) {
            "fail: ${e.message}"
        }
    }
}
