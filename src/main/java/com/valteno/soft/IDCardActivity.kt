package com.valteno.soft

import com.ralnenor.outsource.yifa.ui.camera.TakePhotoViewfinderActivity

/**
 * Old ID card screen: as [PhotoActivity], with the ID card viewfinder.
 */
class IDCardActivity : PhotoActivity(TakePhotoViewfinderActivity.VIEWFINDER_ID_CARD)
