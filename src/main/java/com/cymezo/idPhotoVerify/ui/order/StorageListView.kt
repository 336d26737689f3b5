/*
 * Screen contract that the storage list presenter drives: it switches between content, empty,
 * load-failed and network-error states and redraws when refresh is called.
 */
package com.cymezo.idPhotoVerify.ui.order

import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.MvpView

interface StorageListView : MvpView {
    fun showOrders(orders: List<Order>)

    fun showMessage(message: String)

    fun showContentView()

    fun showEmptyView()

    fun showLoadFailed()

    fun refresh()

    fun setSelectable(selectable: Boolean)

    fun hideOrder(order: Order)

    fun showOrder(order: Order)

    fun showNetworkError()

}
