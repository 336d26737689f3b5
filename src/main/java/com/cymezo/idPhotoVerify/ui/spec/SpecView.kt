/*
 * Callbacks a spec screen implements so a presenter can switch it between loading, retry,
 * network-error, empty and error states, and give it results, option lists and history.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface SpecView : MvpView {

    fun showMessage(message:String)

    fun showLoading()

    fun hideKeyboard()

    fun showRetry()

    fun showNetworkError()

    fun showEmpty()

    fun showSpec(spec:Spec)

    fun showError()

    fun showPhotoSpecs(photoSpecs: List<String>)

    fun showFigureSpecs(figureSpecs: List<String>)

    fun showSizeOptions(sizeOptions: List<String>)

    fun showHistoryFlow()
}
