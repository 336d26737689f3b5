/*
 * Process-wide mutable slots through which the crop screens share bitmaps in memory.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap

object CropBitmapHolder {

    var previewBitmap: Bitmap? = null
    var sourceBitmap: Bitmap? = null
    var croppedBitmap: Bitmap? = null
}
