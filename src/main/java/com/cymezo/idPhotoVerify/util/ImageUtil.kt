/*
 * Thin bitmap-encoding wrappers that delegate Base64 and byte compression to AppUtils.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap

object ImageUtil {

    fun bitmapToBase64(bitmap: Bitmap): String = AppUtils.toBase64(bitmap)

    fun bitmapToBytes(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray = AppUtils.compressToBytes(bitmap, format)
}
