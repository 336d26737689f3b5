/*
 * Callbacks the extract-photo presenter makes on its screen: toggling download UI and popups with
 * an extract code, showing electronic image URLs, and passing print and spec results.
 */
package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface ExtractPicView : MvpView {
    fun displayDownloadView()

    fun hideDownloadView()

    fun showCustomDialog()

    fun showDownloadPop(extractCode: String)

    fun dismissPop()

    fun showElectronicImage(url: List<String>)

    fun onGetPrintResponse(result: PrintResponse, position: Int, order: Order)

    fun toSpecInfo(result: Spec)
}
