// Stands in for WXShareMultiImage's Options (com.sch.share).
package com.sch.share

class Options {
    var text: String? = null
    var autoFill = false
}
