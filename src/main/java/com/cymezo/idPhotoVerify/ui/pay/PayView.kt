/*
 * Contract a payment screen fulfils for PaymentPresenter. The presenter reads dataSource and
 * confirmOrderRequest from it. It then calls back with the Alipay or WeChat payload, the confirmed
 * order, the paid or unpaid state and errors, or asks the screen to pay an order that already
 * exists.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface PayView : MvpView {
    fun showAlipayResponse(response: StringResponse)
    fun showWechatPay(response: PurseWechatRequest)
    fun showPayError(e: Throwable)
    fun showConfirmedOrder(response: ConfirmedOrder)
    fun showNoOrderId()
    val confirmOrderRequest: ConfirmOrderRequest
    fun showPaid()
    fun showNotPaid()
    fun payExistingOrder(payType: Int)
    fun showMessageWithCode(messageId: Int, payStatus: Int)
}
