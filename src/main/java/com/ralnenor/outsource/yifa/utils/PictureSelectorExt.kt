/*
 * Media picking through system intents. pictureSelector builds either a camera capture into a
 * cache file or a GET_CONTENT chooser that can also offer that camera. It launches the intent
 * through start4Callback and turns the result into local file paths. pictureSelectorCircle builds
 * on it for one image cropped to a centered square, openGalleryChooseMode maps web accept types to
 * a choose mode, and openExternalPreview hands an image url to a viewer app.
 */
package com.ralnenor.outsource.yifa.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.UriUtils
import com.luck.picture.lib.config.PictureMimeType
import com.meltaria.override.callback.start4Callback
import com.ralnenor.lib.base.ext.toast
import java.io.File
import kotlin.math.min

/**
 * 选择图片/视频：系统选择器（可附带相机拍照），或只用相机拍照。结果以本地文件路径返回，未选择时回调 onCancel
 */
fun Activity.pictureSelector(
    isDisplayCamera: Boolean = true,
    chooseMode: Int = PictureMimeType.ofAll(),
    selectOnlyCamera: Boolean = false,
    isMultiple: Boolean = false,
    onCancel: () -> Unit = {},
    onResult: (List<String>) -> Unit
) {
    // Each call gets a new timestamped file. The camera writes into it, and the result callback
    // reads it when the picker returns no Uri.
    val photo = File(cacheDir, "IMG_${System.currentTimeMillis()}.jpg")
    // FileProvider gives the camera a content Uri for this private cache file. The authority
    // string has to match a provider declared for the app.
    val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.valteno.soft.fileprovider", photo))
        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    val intent = if (selectOnlyCamera) camera else {
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(
                when (chooseMode) {
                    PictureMimeType.ofImage() -> "image/*"
                    PictureMimeType.ofVideo() -> "video/*"
                    else -> "*/*"
                }
            )
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple)
        if (chooseMode == PictureMimeType.ofAll()) pick.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        Intent.createChooser(pick, null).apply {
            // The camera intent only takes photos, so it is not offered in video-only mode.
            if (isDisplayCamera && chooseMode != PictureMimeType.ofVideo()) putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
    }
    // 网页 JS 回调不在主线程，界面跳转切回主线程
    runOnUiThread {
        (this as FragmentActivity).start4Callback(intent) { resultCode, data ->
            val clip = data?.clipData
            // Multiple picks arrive in clipData and a single pick in data.data. When neither is
            // present, the list is empty.
            val uris = if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
            // 没有返回 Uri 时为相机拍照
            val paths = if (uris.isEmpty()) listOf(photo).filter { it.length() > 0 }.map { it.absolutePath }
            else uris.mapNotNull { UriUtils.uri2File(it)?.absolutePath }
            // For example, a photo written with RESULT_OK yields one path. A cancel, or no usable
            // file, calls onCancel instead.
            if (resultCode == Activity.RESULT_OK && paths.isNotEmpty()) onResult(paths) else onCancel()
        }
    }
}

fun Fragment.pictureSelectorCircle(onResult: (String) -> Unit) = requireActivity().pictureSelectorCircle(onResult)

/**
 * 选择头像：单张图片，裁剪为居中的正方形（以圆形展示）
 */
fun Activity.pictureSelectorCircle(onResult: (String) -> Unit) =
    pictureSelector(chooseMode = PictureMimeType.ofImage()) { paths ->
        val src = ImageUtils.getBitmap(paths[0]) ?: return@pictureSelector
        // For example, 1200x800 gives size 800 and offsets (200, 0), cutting 200px off each side.
        val size = min(src.width, src.height)
        val square = Bitmap.createBitmap(src, (src.width - size) / 2, (src.height - size) / 2, size, size)
        val file = File(cacheDir, "AVATAR_${System.currentTimeMillis()}.jpg")
        // onResult is skipped when the bitmap cannot be decoded or the save fails.
        if (ImageUtils.save(square, file, Bitmap.CompressFormat.JPEG)) onResult(file.absolutePath)
    }

/**
 * 网页 input 的 accept 类型转为选择模式：全为图片或全为视频时只选该类，否则不限
 */
fun openGalleryChooseMode(acceptTypes: Array<String>?): Int {
    // Comma lists are split and blanks dropped. ["image/png, image/jpeg"] becomes two image types
    // and gives ofImage; null or [""] gives ofAll.
    val types = acceptTypes.orEmpty().flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }
    return when {
        types.isEmpty() -> PictureMimeType.ofAll()
        types.all { it.startsWith("image") } -> PictureMimeType.ofImage()
        types.all { it.startsWith("video") } -> PictureMimeType.ofVideo()
        else -> PictureMimeType.ofAll()
    }
}

/**
 * 用系统的图片查看应用打开图片地址
 */
fun Context.openExternalPreview(url: String) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/*"))
    } catch (e: ActivityNotFoundException) {
        // This message shows when no installed app accepts this Uri as an image to view.
        toast("手机中没有打开该文件的应用")
    }
}
