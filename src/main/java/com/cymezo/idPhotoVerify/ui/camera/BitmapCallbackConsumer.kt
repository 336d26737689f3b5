/*
 * Consumes a loaded bitmap: if ImageChecker.onGotBitmap is set, it hides loading and passes the
 * bitmap there; otherwise it sends the bitmap to ImageChecker.detectcrop1.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.graphics.Bitmap
import io.reactivex.functions.Consumer

internal class BitmapCallbackConsumer(private val view: ImageCheckerView) : Consumer<Bitmap> {
    override fun accept(bitmap: Bitmap) {
        ImageChecker.onGotBitmap?.let {
            view.hideLoading()
            it.invoke(bitmap)
        } ?: { ImageChecker.detectcrop1(view, bitmap) }()

    }
}
