/*
 * Receives posture data as a BackResponse, or a signal that loading failed.
 */
package com.cymezo.idPhotoVerify.ui.camera

import com.cymezo.idPhotoVerify.model.http.BackResponse
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface GestureMvpView: MvpView {
    fun showPostures(backResponse: BackResponse)

    fun showError()
}
