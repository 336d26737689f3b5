package com.cymezo.idPhotoVerify.ui.detection

import com.cymezo.idPhotoVerify.model.http.CheckResult
import com.cymezo.idPhotoVerify.ui.camera.ImageCheckerView

/**
 * Callback through which the detection presenter delivers a successful CheckResult.
 */
interface DetectView: ImageCheckerView{
    fun showResult(result:CheckResult)
}
