/*
 * Uploads an image file to the server. A lazy Kodein container extends the application's
 * container. It binds a singleton FileUploadApiService built from that container's Retrofit, and
 * apiService is taken from it. uploadImageFile runs a multipart post inside processApiResponse,
 * which returns a Results<String>.
 */
package com.ralnenor.outsource.yifa.utils

import com.ralnenor.lib.base.BaseApplication
import com.ralnenor.lib.base.bean.Results
import com.ralnenor.lib.base.ext.processApiResponse
import com.ralnenor.lib.base.net.BaseResponse
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

object FileUploadUtil : KodeinAware {
    /**
     * Because it is lazy, nothing is built until apiService is first read. At that point
     * BaseApplication.INSTANCE must already exist.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(BaseApplication.INSTANCE.kodein)
        bind<FileUploadApiService>() with singleton {
            instance<Retrofit>().create(FileUploadApiService::class.java)
        }
    }

    private val apiService: FileUploadApiService by instance()

    suspend fun uploadImageFile(file: File): Results<String> {
        return processApiResponse {
            val requestBody = file.asRequestBody()
            // The part goes out under the form field "file" with the local file name.
            val filePart = MultipartBody.Part.createFormData("file", file.name, requestBody)
            apiService.systemFileUploadAppPic(filePart)
        }
    }

    // --------------------- api service ---------------------

    interface FileUploadApiService {

        /**
         * 上传图片
         */
        @Multipart
        @POST("system/file/upload/app/pic")
        suspend fun systemFileUploadAppPic(@Part file: MultipartBody.Part): Response<BaseResponse<String>>
    }
}
