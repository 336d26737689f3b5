/*
 * Function adapter that passes the received OssParams, with the stored view, to
 * ImageChecker.upOriginalImage.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.OssParams

internal class OriginalImageUploadAction(private val view: ImageCheckerView) : Function1<OssParams, Unit> {
    override fun invoke(ossParams: OssParams) {
        onOssParams(ossParams)
    }

    fun onOssParams(ossParams: OssParams) {
        ImageChecker.upOriginalImage(view, ossParams)
    }
}
