/*
 * Shows a list of orders as rows and sends row taps back to the caller. bindHolder sets each row's
 * cover and download visibility from the order's state, loads the first image into the row, and
 * connects clicks to the onDetail and onDownload callbacks. Image loads are registered with the
 * owning view's disposables. The private helpers work from the adapter's context and the
 * StorageListView.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getDrawableCompat
import kotlinx.android.synthetic.main.item_order_document_new.view.*
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class NewOrderAdapter(list: List<Order>, val view: StorageListView) :
    BaseAdapter<Order>(view.context2, list) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    override val layoutResId = R.layout.item_order_document_new
    /**
     * Both callbacks start as null and are read when a click happens, so a tap does nothing until
     * the caller assigns them.
     */
    var onDetail:((Order)->Unit)?=null
    var onDownload:((Order)->Unit)?=null

    override fun bindHolder(viewHolder: Holder, position: Int) = with(viewHolder.itemView) {
        val order = list[position]

        // A paid order (orderState true) shows download and hides the cover. An order with
        // first_free present but is_first_free false hides both. Any other order, including one
        // with first_free null, shows the cover only.
        if (order.orderState) {
            cover.visibility = View.GONE
            download.visibility = View.VISIBLE
        } else if (order.first_free != null && !order.first_free.is_first_free) {
            cover.visibility = View.GONE
            download.visibility = View.GONE
        } else {
            cover.visibility = View.VISIBLE
            download.visibility = View.GONE
        }


        specname.text = order.specName

        // Only url[0] is loaded, so each order needs at least one URL. The placeholder drawable
        // must resolve, because of the !!.
        ImageLoader(view.disposables).url(order.url[0])
            .placeholder(getDrawableCompat(context, R.drawable.single_placeholder)!!)
            .into(img)
        download.setOnClickListener {
            onDownload?.invoke(order)
        }

        Redetail.setOnClickListener {
            onDetail?.invoke(order)
        }
        img.setOnClickListener {
            onDetail?.invoke(order)
        }
    }

    private fun copyOrderId(orderId: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("订单号", orderId)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast("订单号已复制成功")
        }
    }

    private fun deleteOrder(position: Int) {
        // Wraps the single order at position in a one-item list for showOrders.
        view.showOrders(Collections.singletonList(list[position]))
    }

    private fun launchPaymentActivity(order: Order) {
        // PaymentActivity reads the fee, order id, source "Local" and spec details from these
        // extras.
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("SMUDGE_RESULT", order.fee)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("pay from", "Local")
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        context.startActivity(intent)
    }

    inner class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }
}
