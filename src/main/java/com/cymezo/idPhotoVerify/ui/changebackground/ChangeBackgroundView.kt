/*
 * Callbacks through which the presenter delivers a confirmed order or a changed-background result
 * to the screen.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.model.http.ChangeBackground
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface ChangeBackgroundView : MvpView {
    fun onOrderConfirmed(order: ConfirmedOrder)
    fun onBackgroundChanged(backgroundUrl: ChangeBackground)
}
