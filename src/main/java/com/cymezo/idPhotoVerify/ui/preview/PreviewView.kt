/*
 * Callbacks the preview presenter calls when its requests finish. dataSource and the loading and
 * toast methods used alongside them come from MvpView.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.SmudgeResult
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface PreviewView : MvpView {

	fun onPrinted(response: PrintResponse)

    /**
     * index receives the upSize argument given to makeSmudge.
     */
    fun showSmudgeResult(result: SmudgeResult, index: Int)

    fun onUploaded(key: String, count: Int)

    fun onConfigLoaded()
}
