/*
 * Screen callbacks for the spec catalogue: the list loaded or failed, and one spec shown or its
 * load failed.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface TotalSpecView : MvpView {

    fun showFail()

    fun showErrorFlow()

    fun showSpec(spec: Spec)

    fun showResultList()
}
