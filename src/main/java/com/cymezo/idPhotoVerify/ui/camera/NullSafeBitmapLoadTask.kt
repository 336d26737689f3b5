/*
 * Decodes the image at a nullable path into a bitmap bounded by 2500 by 2500, then rotates it by
 * its EXIF orientation.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.util.BitmapUtil
import java.util.concurrent.Callable

/**
 * 加载图片为Bitmap
 */
internal class NullSafeBitmapLoadTask(private val path: String?) : Callable<Bitmap> {
    override fun call(): Bitmap {
        // A null path throws NullPointerException here, before any decoding happens.
        val bitmap = BitmapUtil.decodeSampledFile(path!!, 2500, 2500)
                ?: throw RuntimeException("图片异常，请重新选择~~")
        return BitmapUtil.rotateByExif(path, bitmap)
    }
}
