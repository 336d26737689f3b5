/*
 * Forwards each received AlgorithmResult, together with the view and the image path, to
 * ImageChecker.fetchImages.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import io.reactivex.functions.Consumer

internal class UploadResultConsumer(private val path: String, private val view: ImageCheckerView) : Consumer<AlgorithmResult> {
    override fun accept(ar: AlgorithmResult) {

        ImageChecker.fetchImages(ar, view, path)
    }
}
