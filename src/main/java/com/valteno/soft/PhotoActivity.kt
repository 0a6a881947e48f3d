/*
 * Has no screen of its own. On create it starts TakePhotoViewfinderActivity with the viewfinder
 * type given to the constructor. When the answer comes back, it turns the returned image URI into
 * a file path, sets the result and finishes.
 */
package com.valteno.soft

import android.content.Intent
import android.os.Bundle
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.UriUtils
import com.meltaria.override.callback.start4Callback
import com.ralnenor.outsource.yifa.ui.camera.TakePhotoViewfinderActivity

/**
 * Old head-photo screen: takes the shot through [TakePhotoViewfinderActivity] and returns the
 * saved file's path as "path" (RESULT_CANCELED when there is none).
 */
open class PhotoActivity(
    private val viewfinderType: String = TakePhotoViewfinderActivity.VIEWFINDER_HEAD_PHOTO
) : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, TakePhotoViewfinderActivity::class.java)
            .putExtra(TakePhotoViewfinderActivity.REQUEST_VIEWFINDER_TYPE, viewfinderType)
        start4Callback(intent) { resultCode, data ->
            val path = data?.getStringExtra(TakePhotoViewfinderActivity.RESULT_IMAGE_URL)
                ?.let { UriUtils.uri2File(it.toUri())?.absolutePath }
            // No data, no image extra, or a URI with no file all give RESULT_CANCELED. Otherwise
            // the viewfinder's own result code is passed on with the path.
            setResult(if (path == null) RESULT_CANCELED else resultCode, Intent().putExtra("path", path))
            finish()
        }
    }
}
