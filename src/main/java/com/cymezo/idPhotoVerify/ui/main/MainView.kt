package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface MainView : MvpView {
    fun showLoading()
    fun showSpecsError()
    fun showHotSpecs(hotSpecs: List<Spec>)
    fun showAds(ads: List<Ad>)
}
