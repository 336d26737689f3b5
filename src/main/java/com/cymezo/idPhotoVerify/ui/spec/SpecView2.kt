package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface SpecView2 : MvpView {
    fun showSpecInfo(infoResult: Spec)

    fun showLoading()

    fun hideLoading3()

    fun dismissDialog()
}
