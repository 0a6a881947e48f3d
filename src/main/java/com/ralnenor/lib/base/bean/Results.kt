/*
 * Models an outcome as either Success, with data and an optional message, or Failure, holding a
 * NetException.
 */
package com.ralnenor.lib.base.bean

import com.ralnenor.lib.base.net.NetException

sealed class Results<out T> {

    data class Success<T>(
        val data: T,
        val msg: String? = null
    ) : Results<T>()

    data class Failure(
        val error: NetException
    ) : Results<Nothing>()

    companion object {

        fun <T> success(result: T, msg: String? = null): Results<T> = Success(result, msg)

        /**
         * Covariance lets a Failure stand in for any Results<T>.
         */
        fun <T> failure(error: NetException): Results<T> = Failure(error)
    }
}
