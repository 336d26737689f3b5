/*
 * Callbacks the edit screen provides: clothes results, load errors, and bitmaps to display.
 */
package com.cymezo.idPhotoVerify.ui.edit

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.model.http.Clothes
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface PictureEditView: MvpView {
    fun showClothes(clothes: Clothes)

    fun showBitmap(bitmap: Bitmap)

    fun showClothesError(e: Throwable)
}
