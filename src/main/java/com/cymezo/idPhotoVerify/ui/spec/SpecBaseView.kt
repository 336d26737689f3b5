/*
 * Empty view contract for SpecPresenter that adds nothing to MvpView.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.ui.base.MvpView

interface SpecBaseView : MvpView {

}
