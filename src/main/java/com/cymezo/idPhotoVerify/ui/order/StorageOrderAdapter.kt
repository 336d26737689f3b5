/*
 * Binds each stored Order to an item_order row, shows it as paid or pending, and routes the row's
 * buttons back to the StorageListView or to PaymentActivity. Selection is kept in each Order's
 * chosen flag: the row checkbox writes it, chooseAllItem sets it for every order, and
 * selectedOrders reads it back. After each user toggle, onCheckListener lets the host re-read
 * selectedOrders. Clicks on the order id or date go to the listener inherited from BaseAdapter,
 * and long presses on them copy the order id.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseAdapter
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import kotlinx.android.synthetic.main.item_order.view.*
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

class StorageOrderAdapter(
            list: MutableList<Order>,
            val view: StorageListView,
            private val onCheckListener: (() -> Unit)?
) : BaseAdapter<Order>(view.context2, list) {

    /**
     * Order times are multiplied by 1000 before formatting, so they are treated as epoch seconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override val layoutResId = R.layout.item_order

    /**
     * Recomputed by filtering on every read, so it is empty when nothing is chosen and always
     * matches the current flags.
     */
    val selectedOrders: List<Order>
        get() = list.filter { it.chosen }

    override fun bindHolder(viewHolder: BaseAdapter.Holder, position: Int) {
        val t = list[position]
        with(viewHolder.itemView) {
            // 禁止失败的图片复用导致bug
            drawView.setImageDrawable(null)
            // 先去掉复用行上一个订单的监听，否则下面设置选中会回调它
            checkBox.setOnCheckedChangeListener(null)
            // The checkbox state is restored while no listener is attached, so rebinding a row
            // never fires onCheckListener.
            checkBox.isChecked = t.chosen
            setCheckBox(t.chosen, checkBox)
            // The lambda captures this row's Order, so a toggle updates that order's flag, and
            // then the host is told to re-read the selection.
            checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                t.chosen = isChecked
                setCheckBox(isChecked, checkBox)
                onCheckListener?.invoke()
            }
            // 长按复制订单号
            orderIdText.setOnLongClickListener {
                copyOrderId(t.orderId)
                true
            }
            date.setOnLongClickListener {
                copyOrderId(t.orderId)
                true
            }
            // 单击编辑照片
            orderIdText.setOnClickListener { listener?.invoke(position) }
            // The position is captured at bind time and is passed unchanged to the listener.
            date.setOnClickListener { listener?.invoke(position) }
            val orderState = t.orderState
            // True means paid: the continue-payment button is hidden and the cancel button saves
            // the photo instead of deleting.
            if (orderState) {
                cancel.text = "保存电子照"
                commit.text = "去冲印"
                commit.visibility = View.GONE
                state.text = "已付款"
            } else {
                cancel.text = "取消订单"
                commit.text = "继续支付"
                commit.visibility = View.VISIBLE
                state.text = "待付款"
            }
            cancel.setOnClickListener {
                // 待付款状态点击删除该订单，已付款状态点击保存电子照
                if (orderState) {
                    view.showOrder(t)
                } else {
                    // A pending order is handed to the view as a deletion request rather than
                    // being removed from the list here.
                    deleteOrder(position)
                }
            }
            commit.setOnClickListener {
                if (!orderState) {
                    // 继续支付
                    launchPaymentActivity(t)
                }
            }
            name.text = t.showSpecName()
            orderIdText.text = String.format("证件照订单号：%s", t.orderId)
            // 待付款订单显示创建时间、已付款显示过期时间
            val pendingTime = if (orderState) t.outTime else t.createTime
            // 创建时间或过期时间为0时隐藏
            if (pendingTime == 0L) {
                date.visibility = View.GONE
            } else {
                date.visibility = View.VISIBLE
                // For example, 1600000000 seconds becomes 1600000000000 ms; the multiplication is
                // done in Long, so it does not overflow.
                val time = dateFormat.format(Date(pendingTime * 1000))
                date.text = String.format(if (orderState) "有效提取时间：%s" else "订单创建时间：%s", time)
            }
            // 生成图片
            ImageLoader(view.disposables).load(t.url[0]).into(drawView)
        }
    }

    /**
     * This rebinds every row, and binding detaches the listeners first, so onCheckListener is not
     * called from here.
     */
    fun chooseAllItem(isCheck: Boolean) {
        for (order in list) {
            order.chosen = isCheck
        }
        notifyDataSetChanged()
    }

    private fun setCheckBox(isChecked: Boolean, checkBox: CheckBox) {
        // Checked and unchecked states differ only by background drawable.
        if (isChecked)
            checkBox.setBackgroundResource(R.drawable.choiced_icon)
        else
            checkBox.setBackgroundResource(R.drawable.choicenormal_icon)
    }

    // 复制订单号
    private fun copyOrderId(orderId: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val myClip = ClipData.newPlainText("订单号", orderId)//lable = 订单号
        if (myClip != null) {
            clipboard.primaryClip = myClip
            ToastUtil.showToast("订单号已复制成功")
        }
    }

    // 待付款状态点击删除按钮删除该订单
    private fun deleteOrder(position: Int) {
        // A one-element immutable list is used, so showOrders gets the same shape as a multi-order
        // request.
        val items = Collections.singletonList(list[position])
        view.showOrders(items)
    }

    // 继续支付
    private fun launchPaymentActivity(order: Order) {
        //获取用户所在的渠道
        val channel = AppUtils.getChannel(context)
        //设置全小写，方便做对比
        val channelSmall = channel.toLowerCase()
        // Lowercasing makes any capitalisation of the channel name take the message branch instead
        // of opening payment.
        if (channelSmall == "huawei") {
            view.showMessage(order.orderId)
        } else {
            // The fee, id, spec name and spec id travel as string-keyed extras, and "pay from"
            // marks the launch as coming from local storage.
            Intent(context, PaymentActivity::class.java).apply {
                putExtra("SMUDGE_RESULT", order.fee)
                putExtra("order id", order.orderId)
                putExtra("pay from", "Local")
                putExtra("spec name", order.specName)
                putExtra("spec id", order.specId)
            }.also {
                context.startActivity(it)
            }
        }
    }


}
