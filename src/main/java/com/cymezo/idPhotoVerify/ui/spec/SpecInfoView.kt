/*
 * Callbacks for a spec-detail screen: show the loaded spec and toggle loading and dialog UI.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface SpecInfoView : MvpView {
    fun showSpecInfo(infoResult: Spec)

    fun showLoading()

    fun hideLoading3()

    fun dismissDialog()
}
