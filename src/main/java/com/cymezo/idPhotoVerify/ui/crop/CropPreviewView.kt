/*
 * Callbacks through which the crop preview presenter delivers orders, bitmaps and hot specs.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerView

interface CropPreviewView: ImageCheckerView{
    fun onOrderCreated(fee: Int, orderId: String)

    fun showBitmap(bitmap: Bitmap)

    fun showHotSpecs()
}
