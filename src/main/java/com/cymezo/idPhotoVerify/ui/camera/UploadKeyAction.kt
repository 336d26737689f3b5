/*
 * Runs with stored OssParams: a pending afterCheckAction receives the key, otherwise
 * ImageChecker.requestAlgorithm is called; key must be non-null.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.OssParams

internal class UploadKeyAction(private val view: ImageCheckerView, private val params: OssParams) : Function0<Unit> {
    override fun invoke() {
        runUploadKey()
    }

    fun runUploadKey() {
        if (ImageChecker.afterCheckAction == null) {
            ImageChecker.requestAlgorithm(view, params.key!!)
        } else {
            ImageChecker.afterCheckAction!!(params.key!!)
        }
    }
}
