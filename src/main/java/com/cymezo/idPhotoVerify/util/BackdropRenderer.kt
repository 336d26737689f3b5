/*
 * Composes PhotoComposer's current photo and its alpha back over the given backdrop; both must be
 * set, or the !! throws.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Backdrop

object BackdropRenderer {

    fun render(flag: Boolean, backdrop: Backdrop): Bitmap =
            BitmapUtil.composeWithBackdrop(PhotoComposer.current!!, PhotoComposer.alphaBack!!, backdrop)
}
