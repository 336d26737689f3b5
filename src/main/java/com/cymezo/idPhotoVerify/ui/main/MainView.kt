/*
 * Callbacks MainPresenter invokes on its view: user key ready, hot spec list or its failure, and
 * ads.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.model.http.Ad
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface MainView : MvpView {
    fun getUseKey()
    fun getHotFail()
    fun getHomeListsData(result: List<Spec>)
    fun onGetAds(result: List<Ad>)
}
