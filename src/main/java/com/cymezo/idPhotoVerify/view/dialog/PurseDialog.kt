/*
 * Fetches balance top-up offers, shows them in a three-column grid inside a bottom dialog, and
 * passes the selected offer's activity string to stringlistener when the purchase button is
 * tapped. onCreate wires the views, starts the request and shows a loading placeholder. A
 * successful request goes to setpaid, and a failed one goes to setEmpty, whose retry text reissues
 * the request. The subscription is added to the CompositeDisposable the caller supplies, so the
 * caller controls its disposal. orderName is the shared selection state: setpaid presets it to the
 * first offer, and item taps replace it.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.PaidOffer
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.ui.mine.PurseItemAdapter
import com.cymezo.idPhotoVerify.ui.web.WebInfoActivity
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dialog_purse.*

class PurseDialog(
        context: Context,
        var disposable: CompositeDisposable
) : BaseBottomDialog(
        context
) {
    var intAction: ((num: Int) -> Unit)? = null
    var stringlistener: ((num: String) -> Unit)? = null
    // Holds the list last passed to setpaid. Item-click positions index into it, so it must stay
    // in step with the adapter's data.
    private var paid_offer: MutableList<PaidOffer> = mutableListOf()
    // Activity of the chosen offer. It is null until setpaid or an item tap sets it.
    private var orderName: String? = null
    private var adapter: PurseItemAdapter? = null

    // Requests the "balance" offers and maps the response through ResponseMapper. Success hands
    // the offer list to setpaid; any error shows a fixed toast and switches to the retry view.
    private fun getPaidOffer() {
        disposable.add(
                App.component
                        .apiService
                        .fetchPaidOffer("balance")
                        .map(
                                ResponseMapper()
                        )
                        .compose(RxSchedulers.IO.ioTransformer())
                        .subscribe(object : Consumer<PaidOfferRequest> {
                            override fun accept(paidOfferRequest: PaidOfferRequest) {
                                setpaid(paidOfferRequest.paid_offer)
                            }
                        }, object : Consumer<Throwable> {
                            override fun accept(throwable: Throwable) {
                                ToastUtil.showError(Throwable("获取充值套餐失败"))
                                this@PurseDialog.setEmpty()
                            }
                        },
                        )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_purse)
        setCanceledOnTouchOutside(false)
        close.setOnClickListener {
            dismiss()
        }
        purse.setOnClickListener {
            // Blocks purchase when nothing is selected, for example while offers are still loading
            // or after an empty result.
            if (orderName?.isNotEmpty() == true) {
                stringlistener?.invoke(orderName!!)
            } else {
                ToastUtil.showMessage("请选择充值套餐")
            }
        }
        getPaidOffer()
        purseList.layoutManager = GridLayoutManager(context, 3)
        adapter = PurseItemAdapter(context, mutableListOf())
        purseList.adapter = adapter
        // The callback receives an adapter position. It reads from paid_offer, which holds the
        // same list setpaid gave the adapter.
        adapter!!.setOnItemClickListener {
            orderName = paid_offer.get(it).activity
        }
        val overlayString = SpannableStringBuilder("确认充值表示您已阅读并同意《充值协议》")
        val colorSpan = RechargeAgreementSpan()
        // Indices 13 to 19 (end exclusive) cover the six characters of 《充值协议》 after the
        // 13-character lead-in, so only that part is clickable.
        overlayString.setSpan(colorSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        privacy.movementMethod = LinkMovementMethod.getInstance()
        privacy.text = overlayString
        setEmptyData("数据加载中，请稍后")
    }

    private inner class RechargeAgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(
                    Intent(context, WebInfoActivity::class.java)
                            .putExtra("url", GlobalConfig.config.rechargeAgreementUrl)
                            .putExtra("OPEN_WITH_WEB_VIEW", true)
            )
        }

        /**
         * Draws the link in the accent colour with no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(
                    context,
                    R.color.colorAccent
            )
            ds.isUnderlineText = false
        }
    }

    fun setEmpty() {
        empty.visibility = View.VISIBLE
        purseList.visibility = View.GONE
        emptyImg.setImageResource(R.drawable.no_net)
        empty_txt.text = "网络连接失败，请点击重试"
        // Each tap issues a new request and adds one more subscription to the shared disposable.
        empty_txt.setOnClickListener {
            getPaidOffer()
        }
    }

    fun setEmptyData(string: String) {
        empty.visibility = View.VISIBLE
        purseList.visibility = View.GONE
        emptyImg.setImageResource(R.drawable.no_data)
        empty_txt.text = string
    }

    // Shows the list first. For an empty result it falls back to setEmptyData, which shows the
    // placeholder again. A non-empty result preselects the first offer.
    fun setpaid(paid_offer: List<PaidOffer>) {
        this.paid_offer = paid_offer.toMutableList()
        empty.visibility = View.GONE
        purseList.visibility = View.VISIBLE
        if (paid_offer.isNotEmpty()) {
            orderName = paid_offer.get(0).activity
            adapter?.setData(paid_offer)
            adapter?.notifyDataSetChanged()
        } else {
            setEmptyData("充值套餐获取失败，请联系客服")
        }
    }
}
