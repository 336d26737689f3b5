/*
 * View contract that also receives the file path of the newest gallery image.
 */
package com.cymezo.idPhotoVerify.ui.camera

interface CameraView: ImageCheckerView {
    fun showLatestPhoto(path: String?)
}
