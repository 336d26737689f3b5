/*
 * Loads orders from the view's data source and deletes chosen ones on the server, keeping
 * orderList in step with what the view shows. getOrderList replaces orderList with the server's
 * ordered list and then picks the content or empty state. deleteServerOrders sends one delete per
 * order, and as each reply arrives changeViewList removes that order and picks the state again.
 * Both chains run through RxSchedulers.IO, show a loading dialog while active and add their
 * subscription to disposables.
 */
package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.http.InternetException
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.BaseResponse
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.model.http.Orders
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Function

class StorageListPresenter : Presenter<StorageListView>() {
    /**
     * Public and mutable: getOrderList replaces its contents and changeViewList removes from it,
     * so the view reads the list both methods update.
     */
    var orderList: ArrayList<Order> = arrayListOf()

    private fun changeViewList(orders: List<Order>) {
        // Matching uses Order's equals, so orders not in the list are ignored.
        orderList.removeAll(orders)
        if (orderList.size == 0) {
            view?.showEmptyView()
        } else {
            // flag ends up true if any remaining order is chosen; for example, with three orders
            // left and one chosen, the empty view is shown.
            var flag = false
            for (i in 0 until orderList.size) {
                if (orderList[i].chosen) flag = true

            }
            LogUtil.debug(flag.toString())
            if (!flag) {
                view?.showContentView()
            } else {
                view?.showEmptyView()
            }
        }
        // Runs in every branch, after the state has been switched.
        view?.refresh()
    }


    /**
     * When auto is true, showLoadFailed is also called after a successful load.
     */
    fun getOrderList(auto: Boolean = false) {
        view?.apply {
            // If view is null, the whole chain is skipped and nothing is fetched.
            disposables.add(
                dataSource
                        .fetchOrders()
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.transformer<Orders>())
                        .doOnSubscribe { view?.showLoadingDialog() }
                        .doOnTerminate { view?.hideLoading() }
                        .subscribe({
                            orderList.clear()
                            // The !! throws if the response has no ordered list.
                            orderList.addAll(it.orderListFinalOrdered!!)
                            if (orderList.isEmpty()) view?.showEmptyView() else view?.showContentView()
                            if (auto) view?.showLoadFailed()
                            view?.refresh()

                        }, {
                            ToastUtil.showError(it)
                            // Network errors get their own view, and any other failure falls back
                            // to the empty view.
                            when (it) {
                                is InternetException -> view?.showNetworkError()
                                else -> view?.showEmptyView()

                            }

                        })
            )
        }
    }

    fun deleteServerOrders(list: List<Order>) {

        view?.showLoadingDialog()

        view?.let { storageListView ->
            disposables.add(
                    Observable.fromIterable(list)
                            // map each order to an online delete request, passing on the order it deleted
                            .flatMap { order -> DeleteServerOrderFunction(storageListView).apply(order).map { order } }
                            .compose<Order>(RxSchedulers.IO.transformer<Order>())
                            .doOnSubscribe { view?.showLoadingDialog() }
                            .doOnTerminate { view?.hideLoading() }
                            .subscribe(
                                    {
                                        // Runs once for each order whose delete succeeded, so the
                                        // state is checked again after every removal.
                                        changeViewList(listOf(it))
                                    },

                                    {

                                        // The first failed delete ends the stream, and later
                                        // replies are no longer handled.
                                        ToastUtil.showError(it)
                                        when (it) {
                                            is InternetException -> view?.showNetworkError()
                                            else -> view?.showEmptyView()

                                        }

                                    },
                                    NoOpAction))
        }
    }

    /**
     * Builds the delete request for one order and passes the reply through ResponseMapper.
     */
    private class DeleteServerOrderFunction(private val view: StorageListView) : Function<Order, Observable<BaseResponse>> {
        override fun apply(order: Order): Observable<BaseResponse> {
            return view.dataSource
                    .deleteOrder(order.orderId)
                    .map(ResponseMapper())
                    .compose(RxSchedulers.IO.transformer<BaseResponse>())
        }
    }

    /**
     * Completion action that does nothing.
     */
    private object NoOpAction : Action {
        override fun run() {

        }
    }
}
