/*
 * Callbacks that PursePresenter invokes, with one success and one error callback each for loading
 * paid offers and placing an order.
 */
package com.cymezo.idPhotoVerify.ui.mine

import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface PurseView : MvpView {

    fun onPaidOffer(paidOfferRequest: PaidOfferRequest)

    fun onPayOffOrder(payOffRequest: PayOffRequest)

    fun onPaidOfferError(throwable: Throwable)

    fun onOrderError(throwable: Throwable)
}
