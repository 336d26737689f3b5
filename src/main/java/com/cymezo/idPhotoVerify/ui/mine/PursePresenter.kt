/*
 * Fetches the "balance" paid offers and places an order for one of them through the app API. Each
 * request is mapped by ResponseMapper, scheduled with RxSchedulers.IO(), and kept in the
 * presenter's disposables. Results and failures go to the attached PurseView, and nothing is sent
 * while no view is attached.
 */
package com.cymezo.idPhotoVerify.ui.mine

import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.PurseOrderRespon
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.ToastUtil

class PursePresenter : Presenter<PurseView>() {

    fun getPaidOffer() {
        if (view != null) {
            disposables.add(App.instance().api().balance("balance").map(ResponseMapper()).compose(RxSchedulers.IO()).subscribe({
                view?.onPaidOffer(it)
            }, {
                // On failure, a fixed toast is shown first, then the view's error callback
                // receives the original throwable.
                ToastUtil.show(Throwable("获取充值套餐失败"))
                view?.onPaidOfferError(it)
            }))
        }
    }

    fun paid_offerOrder(string: String) {
        if (view != null) {
            // The order body pairs the fixed "balance" type with the caller's string.
            disposables.add(App.instance().api().balanceOrder(PurseOrderRespon("balance", string)).map(ResponseMapper()).compose(RxSchedulers.IO()).subscribe({
                view?.onPayOffOrder(it)
            }, {
                ToastUtil.show(Throwable("订单创建失败"))
                view?.onOrderError(it)
            }))
        }
    }
}
