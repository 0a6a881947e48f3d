/*
 * Provides an in-memory media content provider and checks that TakePhotoViewfinderActivity chooses
 * its overlay from the REQUEST_VIEWFINDER_TYPE extra: the ID-card and head-photo types map to
 * their frame drawables and a missing type to the transparent color. The provider keeps a map from
 * inserted URIs to cache files, serves those files through openFile and reports their paths
 * through query.
 */
package com.ralnenor.outsource.yifa.ui.camera

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import com.ralnenor.outsource.yifa.AppTest
import com.ralnenor.outsource.yifa.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's media store, which Robolectric lacks: inserted images are files, found again by "_data". */
class MediaStoreFake : ContentProvider() {
    /**
     * Maps each inserted content URI to the cache file that holds its bytes.
     */
    private val files = mutableMapOf<Uri, File>()
    override fun onCreate() = true
    /**
     * files.size is read before the entry is stored, so the first insert returns <uri>/1 backed by
     * media1.jpg and the second <uri>/2 backed by media2.jpg.
     */
    override fun insert(uri: Uri, values: ContentValues?) =
        Uri.withAppendedPath(uri, "${files.size + 1}").also { files[it] = File(context!!.cacheDir, "media${files.size + 1}.jpg") }
    override fun openFile(uri: Uri, mode: String) =
        ParcelFileDescriptor.open(files[uri], ParcelFileDescriptor.parseMode(mode))
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf(files[uri]?.path)) }
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 1
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null

    companion object {
        /**
         * Registers the provider with Robolectric under the authority media.
         */
        fun install() = Robolectric.setupContentProvider(MediaStoreFake::class.java, "media")
    }
}

class TakePhotoViewfinderActivityTest : AppTest() {
    private fun open(type: String?) = Robolectric.buildActivity(TakePhotoViewfinderActivity::class.java,
        Intent().putExtra(TakePhotoViewfinderActivity.REQUEST_VIEWFINDER_TYPE, type)).setup().get()

    @Test
    fun overlayFollowsType() {
        for ((type, res) in listOf(TakePhotoViewfinderActivity.VIEWFINDER_ID_CARD to R.drawable.bg_id_card_viewfinder,
            TakePhotoViewfinderActivity.VIEWFINDER_HEAD_PHOTO to R.drawable.bg_head_photo_viewfinder, null to R.color.transparent)) {
            val pic = open(type).findViewById<ImageView>(R.id.ivTakePhotoViewfinderPic)
            // createdFromResId reports which resource the drawable was loaded from.
            assertEquals(res, shadowOf(pic.drawable).createdFromResId)
        }
    }
}
