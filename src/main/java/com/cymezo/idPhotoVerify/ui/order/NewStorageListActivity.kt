/*
 * Lists the user's orders from StorageListPresenter and opens detail or extraction screens. The
 * adapter reads presenter.orderList directly, so refresh only notifies it. The list is requested
 * again on every onResume, so coming back from another screen reloads it. showContentView and the
 * showEmpty variants switch between the list and a message text view. hideOrder and showOrder both
 * open ExtractPicActivity with the same extras.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.util.ToastUtil

// 订单列表
class NewStorageListActivity : BaseActivity(), StorageListView {

    private val presenter = StorageListPresenter()
    private lateinit var adapter: NewStorageOrderAdapter

    override fun getViewId(): Int = R.layout.activity_storage_list

    override fun initEvent() {
        setTitle("我的订单")
        presenter.attachView(this)
        // The presenter must change orderList in place for refresh to show new data, since the
        // adapter keeps this reference.
        adapter = NewStorageOrderAdapter(presenter.orderList, this, null)
        adapter.setOnItemClickListener {
            // it is the clicked position in the same list the adapter shows; the whole order is
            // passed to the detail screen.
            startActivity(Intent(this, OrderNewDetailActivity::class.java).putExtra("order", presenter.orderList[it]))
        }
        findViewById<RecyclerView>(R.id.orders).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.orders).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initEvent reloads the list each time the screen returns to
        // the foreground.
        presenter.getOrderList()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    // 取消未付款的订单
    override fun showOrders(orders: List<Order>) {
        // The orders are not bound to the adapter here; this callback only hands the list back to
        // the presenter.
        presenter.deleteServerOrders(orders)
    }

    override fun showMessage(message: String) {
        ToastUtil.show(message)
    }

    override fun showContentView() {
        findViewById<RecyclerView>(R.id.orders).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty).visibility = View.GONE
    }

    override fun showEmptyView() {
        showEmpty("暂无订单")
    }

    override fun showLoadFailed() {
        showEmpty("加载失败")
    }

    override fun showNetworkError() {
        showEmpty("网络连接失败")
    }

    /**
     * Hides the list and shows the empty text with the given message; showContentView undoes both.
     */
    private fun showEmpty(text: String) {
        findViewById<RecyclerView>(R.id.orders).visibility = View.GONE
        findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        findViewById<TextView>(R.id.empty).text = text
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    override fun setSelectable(selectable: Boolean) {
    }

    // 去冲印：提取页的 next 即冲印
    override fun hideOrder(order: Order) {
        showOrder(order)
    }

    // 保存电子照
    override fun showOrder(order: Order) {
        // Passes the whole order and also its id, spec name and spec id as separate extras.
        startActivity(Intent(this, ExtractPicActivity::class.java)
                .putExtra("order", order)
                .putExtra("order id", order.orderId)
                .putExtra("spec name", order.specName)
                .putExtra("spec id", order.specId))
    }
}
