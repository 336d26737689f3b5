/*
 * Fills each order row in a list with the spec name, order id, a date, a thumbnail and two
 * buttons. The labels and actions of those buttons depend on whether the order is paid. For paid
 * orders, the buttons call view.showOrder or view.hideOrder. For unpaid orders, they pass a
 * one-item list to view.showOrders or open PaymentActivity. Selection lives in each Order's chosen
 * flag: chooseAllItem writes it and selectedOrders reads it back. Long-pressing the id or the date
 * copies the order id to the clipboard.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ScreenUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getDrawable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

class NewStorageOrderAdapter(
        list: List<Order>,
        val view: StorageListView,
        private val onCheckListener: (() -> Unit)?
) : BaseAdapter<Order>(view.context2, list) {

    /**
     * One formatter is shared by every bind, giving minute precision with no seconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override val layoutResId: Int
        get() = R.layout.item_order_new

    /**
     * Builds a new list on each read, keeping list order; it is empty when nothing is chosen.
     */
    val selectedOrders: List<Order>
        get() {
            val items = ArrayList<Order>()
            for (item in this.list) {
                if (item.chosen) {
                    items.add(item)
                }
            }
            return items
        }

    override fun bindHolder(viewHolder: Holder, position: Int) {
        val item = this.list[position]
        val container = viewHolder.itemView
        // Clears any image left in a recycled row so it doesn't show another order's picture while
        // the new one loads.
        container.findViewById<ImageView>(R.id.drawView).setImageDrawable(null)
        container.findViewById<TextView>(R.id.orderIdText).setOnLongClickListener {
            copyOrderId(item.orderId)
            true
        }
        container.findViewById<TextView>(R.id.date).setOnLongClickListener {
            copyOrderId(item.orderId)
            true
        }
        container.findViewById<TextView>(R.id.orderIdText).setOnClickListener {
            // The lambda keeps the position passed to this bind, not a position looked up at click
            // time.
            listener?.invoke(position)
        }
        container.findViewById<TextView>(R.id.date).setOnClickListener {
            listener?.invoke(position)
        }
        // A true orderState is treated as paid everywhere below, and this captured value also
        // decides the click actions.
        val isPayed = item.orderState
        if (isPayed) {
            container.findViewById<TextView>(R.id.cancel).text = "保存电子照"
            container.findViewById<TextView>(R.id.commit).text = "去冲印"
            // For paid orders, the second button shows only when the order can be printed.
            if (item.isPrint) {
                container.findViewById<TextView>(R.id.commit).visibility = View.VISIBLE
            } else {
                container.findViewById<TextView>(R.id.commit).visibility = View.GONE
            }
            container.findViewById<TextView>(R.id.state).text = "已付款"
            container.findViewById<TextView>(R.id.state).setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(context, R.drawable.icon_pay_state_yes), null, null, null)
        } else {
            container.findViewById<TextView>(R.id.cancel).text = "取消订单"
            container.findViewById<TextView>(R.id.commit).text = "继续支付"
            // Visibility must be reset here because a recycled row may still be GONE from an
            // earlier paid order.
            container.findViewById<TextView>(R.id.commit).visibility = View.VISIBLE
            container.findViewById<TextView>(R.id.state).text = "待付款"
            container.findViewById<TextView>(R.id.state).setCompoundDrawablesWithIntrinsicBounds(
                    getDrawable(context, R.drawable.icon_pay_state_no), null, null, null)
        }
        container.findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (isPayed) {
                view.showOrder(item)
            } else {
                deleteOrder(position)
            }
        }
        container.findViewById<TextView>(R.id.commit).setOnClickListener {
            if (!isPayed) {
                launchPaymentActivity(item)
            } else {
                view.hideOrder(item)
            }
        }
        container.findViewById<TextView>(R.id.name).text = item.showSpecName()
        container.findViewById<TextView>(R.id.orderIdText).text = String.format("证件照订单号：%s", item.orderId)
        // paid orders show the pickup deadline, unpaid ones the creation time (seconds)
        val createTime = if (isPayed) item.outTime else item.createTime
        // A zero time is taken as "no time", so the date row is hidden rather than formatted.
        if (createTime == 0L) {
            container.findViewById<TextView>(R.id.date).visibility = View.GONE
        } else {
            container.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
            // Times are in seconds and Date wants milliseconds, e.g. 1,700,000,000 becomes
            // 1,700,000,000,000.
            val date = dateFormat.format(Date(createTime * 1000))
            container.findViewById<TextView>(R.id.date).text = String.format(if (isPayed) "有效提取时间：%s" else "订单创建时间：%s", date)
        }
        val params = container.findViewById<ImageView>(R.id.drawView).layoutParams
        // Orders with specId -5 get a 95dp-wide thumbnail and all others get 80dp; the height
        // always follows the image.
        if (item.specId == -5) {
            params.width = ScreenUtil.dp(95)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            params.width = ScreenUtil.dp(80)
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Setting the params back makes the view take the new width.
        container.findViewById<ImageView>(R.id.drawView).layoutParams = params

        // Needs a non-empty url list, since only the first entry is loaded; the placeholder
        // drawable must resolve or the !! throws.
        ImageLoader(view.disposables).url(item.url[0])
                .placeholder(getDrawable(context, R.drawable.single_placeholder)!!)
                .into(container.findViewById(R.id.drawView))
    }

    /**
     * Updates every item's flag and redraws the whole list, because any row may change.
     */
    fun chooseAllItem(chosen: Boolean) {
        for (item in this.list) {
            item.chosen = chosen
        }
        notifyDataSetChanged()
    }

    private fun setCheckBox(checked: Boolean, selectReturn: CheckBox) {
        if (checked) {
            selectReturn.setBackgroundResource(R.drawable.choiced_icon)
        } else {
            selectReturn.setBackgroundResource(R.drawable.choicenormal_icon)
        }
    }

    inner class OrderItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies the raw id, without the label text shown in the row.
     */
    private fun copyOrderId(orderId: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("订单号", orderId)
        /**
         * The toast appears only after the clip has been set.
         */
        if (clipData != null) {
            manager.setPrimaryClip(clipData)
            ToastUtil.show("订单号已复制成功")
        }
    }

    private fun deleteOrder(position: Int) {
        // Wraps the single order in an immutable one-element list.
        view.showOrders(Collections.singletonList(list[position]))
    }

    /**
     * PaymentActivity must read these exact string keys. The fee travels under "SMUDGE_RESULT",
     * and "pay from" is always "Local" from this adapter.
     */
    private fun launchPaymentActivity(order: Order) {
        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("SMUDGE_RESULT", order.fee)
        intent.putExtra("order id", order.orderId)
        intent.putExtra("pay from", "Local")
        intent.putExtra("spec name", order.specName)
        intent.putExtra("spec id", order.specId)
        context.startActivity(intent)
    }
}
