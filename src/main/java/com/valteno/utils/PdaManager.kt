package com.valteno.utils

import java.io.File
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/*
 * Old web uploads. All three: POST to the given URL (URL_UPLOAD_OLD) as is, multipart/form-data with
 * text fields gxdw, userid, czmk ("" when null), uploadFile4 also flag ("1" head photo, "2" ID card), and
 * the part "file" (filename = the file's name). The server keeps it as <gxdw>/<userid>/<czmk>/<name> and
 * answers 200 with the text body "success". The body of a 2xx answer is returned as is, otherwise
 * "fail: <status or error>".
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
