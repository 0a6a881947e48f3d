/*
 * Share payload that showShare parses from JSON: images and the text to share.
 */
package com.ralnenor.outsource.yifa.utils

data class ShareBean(val images: List<String>, val text: String) {
}
