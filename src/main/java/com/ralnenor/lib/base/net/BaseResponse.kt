package com.ralnenor.lib.base.net

/**
 * The backend's JSON envelope: `{"code":200,"msg":...,"data":...}`; 200 means success.
 */
data class BaseResponse<T>(val code: Int, val msg: String?, val data: T) {
    fun isSuccessful() = code == 200
}
