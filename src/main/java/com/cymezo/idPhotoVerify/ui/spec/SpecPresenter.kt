/*
 * Presenter bound to SpecBaseView that takes all of its behaviour from BasePresenter.
 */
package com.cymezo.idPhotoVerify.ui.spec

import com.cymezo.idPhotoVerify.ui.base.BasePresenter

class SpecPresenter : BasePresenter<SpecBaseView>()
