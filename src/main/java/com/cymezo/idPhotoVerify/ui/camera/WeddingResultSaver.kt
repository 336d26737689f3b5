/*
 * Downloads the beautified then the unbeautified result image from the response URLs and stores
 * each in PhotoComposer, run as a callable by fetchImages.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.WeddingResponse
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import java.util.concurrent.Callable

internal class WeddingResultSaver(private val response: WeddingResponse) : Callable<Unit> {
    override fun call() {
        PhotoComposer.setMarryBeauty(ImageLoader.downloadBitmap(response.result!!.image_url))
        PhotoComposer.setMarryNoBeauty(ImageLoader.downloadBitmap(response.result!!.not_fair_image_url))
    }
}
