/*
 * Sends the two network requests of the change-background screen and passes their results to the
 * attached view. Each method builds one Rx chain on the view's dataSource: the response goes
 * through ResponseMapper, runs with the IO scheduler transformer, shows a loading dialog on
 * subscribe and hides it on terminate. Any error ends as a toast. No view is attached, no request
 * is made.
 */
package com.cymezo.idPhotoVerify.ui.changebackground

import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ImageKey
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ToastUtil

class ChangeBackgroundPresenter : Presenter<ChangeBackgroundView>() {

    /**
     * Confirms an order and hands the mapped ConfirmedOrder to onOrderConfirmed; the subscription
     * is kept so it can be disposed with its container.
     */
    fun generateOrders(con: ConfirmOrderRequest) {
        view?.apply {
            // orders are tracked by the presenter's own disposables
            disposables.add(dataSource
                    .confirmOrder(con)
                    .map(ResponseMapper())
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe { view?.showLoadingDialog() }
                    .doOnTerminate { view?.hideLoading() }
                    .subscribe(
                            { confirmedOrder ->
                                view?.onOrderConfirmed(confirmedOrder)
                            },
                            { e ->
                                ToastUtil.showError(e)
                            }
                    )
            )
        }
    }

    /**
     * Asks the server to change the background of the image stored under imageKey, wrapped in
     * ImageKey.
     */
    fun makePhoto(imageKey: String) {
        view?.apply {
            // background changes are tracked by the view's disposables
            compositeDisposable.add(dataSource
                    .changeBackground(ImageKey(imageKey))
                    .map(ResponseMapper())
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe { view?.showLoadingDialog() }
                    .doOnTerminate { view?.hideLoading() }
                    .subscribe(
                            {
                                // Only the result field reaches the view, and !! requires it to be
                                // non-null.
                                view?.onBackgroundChanged(it.result!!)
                            },
                            { e ->
                                ToastUtil.showError(e)
                            }
                    )
            )
        }
    }
}
