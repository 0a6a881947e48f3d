/*
 * Shows a camera preview with an overlay chosen by the request_viewfinder_type extra and returns
 * one captured photo to the caller. The lazily built Fotoapparat is tied to the layout's
 * CameraView, started in onStart and stopped in onStop. binds selects the lens and wires the
 * shutter button. A capture is converted to a bitmap, counter-rotated by rotationBitmapPhoto and
 * saved through MediaStore. The resulting content URI string is then returned under
 * RESULT_IMAGE_URL before the activity finishes.
 */
package com.ralnenor.outsource.yifa.ui.camera

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.ImageView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.JsonUtils
import com.hjq.bar.TitleBar
import com.ralnenor.lib.base.mvvm.view.activity.BaseActivity
import com.ralnenor.outsource.yifa.R
import com.ralnenor.outsource.yifa.utils.setOnTitleBarListener
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.view.CameraView
import timber.log.Timber

class TakePhotoViewfinderActivity : BaseActivity() {

    companion object {
        const val REQUEST_VIEWFINDER_TYPE = "request_viewfinder_type"
        const val RESULT_IMAGE_URL = "result_image_url"
        const val VIEWFINDER_ID_CARD = "viewfinder_id_card"
        const val VIEWFINDER_HEAD_PHOTO = "viewfinder_head_photo"
    }

    override val layoutResId = R.layout.take_photo_viewfinder_layout

    /**
     * Built on first use, which calls findViewById, so it must not be touched before the layout
     * holding cvTakePhotoViewfinderCamera is in place.
     */
    private val fotoapparat by lazy {
        Fotoapparat(
            context = this,
            view = findViewById<CameraView>(R.id.cvTakePhotoViewfinderCamera)
        )
    }

    private val viewfinderType: String? by lazy {
        intent.getStringExtra(REQUEST_VIEWFINDER_TYPE)
    }

    override fun binds() {
        // 单击返回
        findViewById<TitleBar>(R.id.titleViewId).setOnTitleBarListener({ onBackPressedSupport() })

        when (viewfinderType) {
            VIEWFINDER_ID_CARD -> {
                findViewById<ImageView>(R.id.ivTakePhotoViewfinderPic)
                    .setImageResource(R.drawable.bg_id_card_viewfinder)
                //后置相机
                fotoapparat.switchTo(back(), CameraConfiguration.default())
            }
            VIEWFINDER_HEAD_PHOTO -> {
                findViewById<ImageView>(R.id.ivTakePhotoViewfinderPic)
                    .setImageResource(R.drawable.bg_head_photo_viewfinder)
                //前置相机
                fotoapparat.switchTo(front(), CameraConfiguration.default())
            }
            else -> {
                // Unknown or missing types get a transparent overlay and no switchTo call, so the
                // lens chosen when fotoapparat was built stays in use.
                findViewById<ImageView>(R.id.ivTakePhotoViewfinderPic)
                    .setImageResource(R.color.transparent)
            }
        }

        findViewById<ImageView>(R.id.ivTakePhotoViewfinderTake).setOnClickListener {
            fotoapparat.takePicture()
                .toBitmap()
                .whenAvailable {
                    Timber.d("bitmapPhoto = ${JsonUtils.formatJson(GsonUtils.toJson(it))}")
                    val bitmap = rotationBitmapPhoto(bitmapPhoto = it)

                    // With no bitmap, no result is set and the caller gets Android's default
                    // RESULT_CANCELED. insertImage returns null when storing fails, and that value
                    // is still put in the result with RESULT_OK.
                    bitmap?.also { bp ->
                        MediaStore.Images.Media.insertImage(contentResolver, bp, null, null).also {
                            //将图片返回
                            setResult(Activity.RESULT_OK, intent.putExtra(
                                RESULT_IMAGE_URL, it
                            ))
                        }
                    }

                    finish()
                }
        }

    }

    /**
     * 按 rotationDegrees 反向旋转照片
     */
    fun rotationBitmapPhoto(bitmapPhoto: BitmapPhoto?): Bitmap? {
        // For example, rotationDegrees 90 gives a 270-degree turn about the top-left corner, and 0
        // gives a full 360-degree turn that leaves the orientation unchanged; a null photo yields
        // null.
        return bitmapPhoto?.run {
            ImageUtils.rotate(bitmap, 360 - rotationDegrees, 0f, 0f)
        }
    }

    override fun onStart() {
        super.onStart()
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }


}
