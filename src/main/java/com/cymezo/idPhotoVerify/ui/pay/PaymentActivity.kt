/*
 * Payment screen: shows the spec name and price from the intent, lets the user pick Alipay or
 * WeChat, and drives PaymentPresenter through ordering, paying and confirming. The pay button
 * calls generateOrders with the pay type and source. The showConfirmedOrder and payExistingOrder
 * callbacks both call purseOrders, whose parameters come back to showAlipayResponse or
 * showWechatPay. The payment result returns through PayCallbackHolder; success calls confirmOrder,
 * and showPaid then opens photo extraction or returns to the wallet.
 */
package com.cymezo.idPhotoVerify.ui.pay

import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.ConfirmOrderRequest
import com.cymezo.idPhotoVerify.model.http.ConfirmedOrder
import com.cymezo.idPhotoVerify.model.http.PurseWechatRequest
import com.cymezo.idPhotoVerify.model.http.StringResponse
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.order.ExtractPicActivity
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil

// 支付页：下单（需要时）→ 取支付参数 → 支付宝/微信 → 向服务器确认已付款 → 提取照片
class PaymentActivity : BaseActivity(), PayView {

    private val presenter = PaymentPresenter()

    // 0 支付宝，1 微信
    private var payType = 1

    override fun getViewId(): Int = R.layout.activity_payment

    override fun initEvent() {
        setTitle("支付")
        presenter.attachView(this)
        // Null when the caller passed no order id, as SerialNumberActivity does; payExistingOrder
        // then returns without paying.
        presenter.orderId = intent.getStringExtra("order id")
        findViewById<TextView>(R.id.specName).text = intent.getStringExtra("spec name")
        // The price may arrive as any Number type (PurseActivity passes offer.price,
        // SerialNumberActivity a config price); a missing or non-numeric extra shows 0.
        val fee = (intent.extras?.get("SMUDGE_RESULT") as? Number)?.toLong() ?: 0L
        findViewById<TextView>(R.id.price).text = "¥${FormatUtils.formatPrice(fee)}"
        findViewById<TextView>(R.id.alipay).setOnClickListener { selectPayType(0) }
        findViewById<TextView>(R.id.wechat).setOnClickListener { selectPayType(1) }
        // Applies the text colours for the default type on first display.
        selectPayType(payType)
        findViewById<Button>(R.id.pay).setOnClickListener {
            // Callers pass "Local" (PurseActivity) or "Preview" (SerialNumberActivity); a missing
            // extra becomes an empty string.
            presenter.generateOrders(payType, intent.getStringExtra("pay from") ?: "")
        }
        // The holder keeps only one callback, so this replaces any earlier one until onDestroy
        // clears it.
        PayCallbackHolder.setCallback {
            when (it) {
                PayResult.Success -> presenter.confirmOrder()
                PayResult.Cancelled -> ToastUtil.show("支付已取消")
                PayResult.Failed -> ToastUtil.show("支付失败")
            }
        }
    }

    private fun selectPayType(type: Int) {
        payType = type
        // The selected option is drawn dark and the other grey.
        findViewById<TextView>(R.id.alipay).setTextColor(if (type == 0) Color.parseColor("#ff333333") else Color.parseColor("#ff999999"))
        findViewById<TextView>(R.id.wechat).setTextColor(if (type == 1) Color.parseColor("#ff333333") else Color.parseColor("#ff999999"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared before detaching, so a payment result that arrives after the screen closes
        // reaches no callback.
        PayCallbackHolder.clear()
        presenter.detachView()
    }

    /**
     * Built anew on each read from the current intent extras; missing extras fall back to empty,
     * false or 0.
     */
    override val confirmOrderRequest: ConfirmOrderRequest
        get() = ConfirmOrderRequest(
                intent.getStringExtra("serialNumber") ?: "",
                intent.getBooleanExtra("beautify", false),
                intent.getIntExtra("backNumber", 0),
                "",
                intent.getBooleanExtra("clothed", false))

    override fun showConfirmedOrder(response: ConfirmedOrder) {
        // A null order id returns silently, with no message.
        presenter.purseOrders(payType, response.orderId ?: return)
    }

    // 已有订单号，直接支付
    override fun payExistingOrder(payType: Int) {
        // Uses the order id taken from the intent in initEvent.
        presenter.purseOrders(payType, presenter.orderId ?: return)
    }

    override fun showAlipayResponse(response: StringResponse) {
        // A null result returns without starting Alipay or showing any message.
        PayCallbackHolder.payAli(response.result ?: return, this)
    }

    override fun showWechatPay(response: PurseWechatRequest) {
        // A null result returns without starting WeChat Pay or showing any message.
        PayCallbackHolder.pay(response.result ?: return, App.wxApi)
    }

    override fun showPayError(e: Throwable) {
        // Errors are only logged; the user sees no message.
        LogUtil.e(e)
    }

    override fun showNoOrderId() {
        ToastUtil.show("订单创建失败")
    }

    override fun showPaid() {
        // 充值（钱包未传 spec id）：回到钱包，“我的”页刷新余额
        if (!intent.hasExtra("spec id")) {
            GlobalConfig.config.refreshRequired = true
            finish()
            return
        }
        // Passes presenter.orderId, which initEvent took from the intent.
        startActivity(Intent(this, ExtractPicActivity::class.java)
                .putExtra("order id", presenter.orderId)
                .putExtra("spec id", intent.getIntExtra("spec id", 0))
                .putExtra("spec name", intent.getStringExtra("spec name")))
        // Finishing means back does not return to this paid screen.
        finish()
    }

    override fun showNotPaid() {
        ToastUtil.show("订单未支付")
    }

    override fun showMessageWithCode(messageId: Int, payStatus: Int) {
        ToastUtil.showToast(messageId)
    }
}
