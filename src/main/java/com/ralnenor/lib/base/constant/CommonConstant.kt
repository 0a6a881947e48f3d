/*
 * Holds switchable server settings: each Environment bundles a display name with base API, H5 and
 * upload URLs, and CURRENT_ENV selects the active one.
 */
package com.ralnenor.lib.base.constant

object CommonConstant {

    class Environment(val NAME: String, val URL_BASE: String,
                      val URL_BASE_H5: String, val URL_UPLOAD_OLD: String) {

        companion object {
            fun produce() = Environment(
                "生产环境",
                "https://api.example/prod-api/",
                "https://h5.example/",
                "https://upload.example/"
            )

            fun develop() = Environment(
                "开发环境",
                "http://203.0.113.10:8081/prod-api/",
                "http://203.0.113.10:8083/",
                "http://test.example/"
            )
        }
    }

    /**
     * Mutable and starts as the produce() settings.
     */
    var CURRENT_ENV = Environment.produce()
}
