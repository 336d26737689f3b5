/*
 * Drives payment for an attached PayView. generateOrders either hands off to payExistingOrder or
 * creates a new order on the server and stores its orderId. purseOrders fetches the Alipay or
 * WeChat payload, and confirmOrder checks the stored order's paid state. Every request is mapped
 * through ResponseMapper, runs on the IO schedulers, shows a loading dialog while active and is
 * added to disposables. While no view is attached, these calls start nothing.
 */
package com.cymezo.idPhotoVerify.ui.pay

import com.cymezo.idPhotoVerify.http.HttpException
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.functions.Consumer

class PaymentPresenter : Presenter<PayView>() {
    
    /**
     * isAlipay 0 selects the Alipay call, and any other value takes the WeChat call. The success
     * handler forwards only for 0 or 1, so for example 2 fetches a WeChat payload that is never
     * shown.
     */
    fun purseOrders(isAlipay: Int, order: String) {
        val mView = this.view
        if (mView != null) {
            disposables.add(
                (if (isAlipay == 0) mView.dataSource.purseAlipay(order).map(
                    ResponseMapper()
                ).compose(RxSchedulers.IO.applySchedulers())
                else mView.dataSource.purseWechat(order).map(ResponseMapper())
                    .compose(RxSchedulers.IO.applySchedulers()))
                    .doOnSubscribe { this.view?.showLoadingDialog() }
                    .doOnTerminate { this.view?.hideLoading() }
                    .subscribe(Consumer<BaseResponse> { response ->
                        if (isAlipay == 0 && response is StringResponse) {
                                // Reached only when the mapped response has the type expected for
                                // the chosen channel; any other type is dropped without notice.
                                view?.showAlipayResponse(response)
                        }
                        else if (isAlipay == 1 && response is PurseWechatRequest) {
                                view?.showWechatPay(response)
                        }
                    }, Consumer {
                        // Errors go both to the view and to a toast; doOnTerminate hides the
                        // loading dialog on success or failure.
                        view?.showPayError(it)
                        ToastUtil.showError(it)
                    })
            )
        }

    }

    /**
     * Set when the server confirms a new order. Once it is non-null, generateOrders reuses it and
     * checkPaid queries it.
     */
    var orderId: String? = null

    fun orderId(): String? = orderId
    
    fun checkPaid(action: (Boolean) -> Unit) {
        val mView = this.view
        if (mView != null) {
            // The !! throws before any request if orderId is null; confirmOrder checks for this
            // first. On error the action is never called and only a toast appears.
            disposables.add(mView.dataSource.queryPaid(orderId!!).map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { this.view?.showLoadingDialog() }
                .doOnTerminate { this.view?.hideLoading() }
                .subscribe(
                    Consumer { action(it.payState!!) },
                    Consumer { ToastUtil.showError(it) }
                )
            )
        }

    }
    
    /**
     * With no order yet, the view is told it is not paid without any network call. Otherwise the
     * server's payState chooses between showPaid and showNotPaid.
     */
    fun confirmOrder() {
        if (orderId == null) {
            view?.showNotPaid()
        } else {
            checkPaid {
                if (it) {
                    view?.showPaid()
                } else {
                    view?.showNotPaid()
                }
            }
        }
    }

    fun generateOrders(isAlipay: Int, fromWhere: String) {
        // The Local, Crop and replace sources, or an orderId already held, skip order creation.
        // The view then pays with the same isAlipay value.
        if ((fromWhere == "Local" || fromWhere == "Crop") || (orderId != null) || (fromWhere == "replace")) {
            view?.payExistingOrder(isAlipay)
        } else {
            view?.let {
                disposables.add(
                    it.dataSource.confirmOrder(it.confirmOrderRequest)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe { view?.showLoadingDialog() }
                        .doOnTerminate { view?.hideLoading() }
                        .subscribe(
                            {
                                // Stored before the view is notified, so a later generateOrders
                                // reuses this order instead of creating another.
                                this.orderId = it.orderId
                                this@PaymentPresenter.view?.showConfirmedOrder(it)
                            },
                            {
                                // Only HttpException failures report a missing order id; every
                                // failure still shows a toast.
                                if (it is HttpException) {
                                    view?.showNoOrderId()
                                }
                                ToastUtil.showError(it)
                            }
                        )
                )
            }
        }
    }


}
