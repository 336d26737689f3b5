/*
 * Lets the user pick a top-up package from a three-column grid, order it and go on to
 * PaymentActivity. initEvent attaches the presenter, binds the adapter to the shared offers list
 * and requests the offers. onPaidOffer refills that list in place so the adapter sees the new
 * items. The pay button orders the offer at index selected, and onPayOffOrder reads the same index
 * again to build the payment extras. Errors from either request produce no visible reaction.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.content.Intent
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.PaidOffer
import com.cymezo.idPhotoVerify.model.http.PaidOfferRequest
import com.cymezo.idPhotoVerify.model.http.PayOffRequest
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.pay.PaymentActivity

// 充值：选择充值套餐并下单
class PurseActivity : BaseActivity(), PurseView {
    private val presenter = PursePresenter()
    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * reassigned.
     */
    private val offers = mutableListOf<PaidOffer>()
    /**
     * Index into offers, updated by item taps; starting at 0 means the first offer is chosen
     * without any tap.
     */
    private var selected = 0
    private lateinit var adapter: PurseItemAdapter

    override fun getViewId(): Int = R.layout.activity_purse

    override fun initEvent() {
        setTitle("充值")
        presenter.attachView(this)
        adapter = PurseItemAdapter(this, offers)
        adapter.setOnItemClickListener { selected = it }
        findViewById<RecyclerView>(R.id.purseList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.purseList).adapter = adapter
        findViewById<Button>(R.id.purse).setOnClickListener {
            // getOrNull covers an empty or not yet loaded list: a tap before offers arrive, or
            // with selected out of range, sends no order.
            offers.getOrNull(selected)?.let { presenter.paid_offerOrder(it.activity) }
        }
        presenter.getPaidOffer()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onPaidOffer(paidOfferRequest: PaidOfferRequest) {
        offers.clear()
        offers.addAll(paidOfferRequest.paid_offer)
        adapter.notifyDataSetChanged()
    }

    override fun onPayOffOrder(payOffRequest: PayOffRequest) {
        // Reads selected when the order response arrives, not the offer captured at the tap.
        val offer = offers[selected]
        // No "spec id" extra is added, which PaymentActivity.showPaid takes as a top-up: it sets
        // refreshRequired and finishes instead of opening photo extraction.
        startActivity(Intent(this, PaymentActivity::class.java)
                .putExtra("SMUDGE_RESULT", offer.price)
                .putExtra("order id", payOffRequest.orderId)
                .putExtra("pay from", "Local")
                .putExtra("spec name", offer.activity))
    }

    override fun onPaidOfferError(throwable: Throwable) {
    }

    override fun onOrderError(throwable: Throwable) {
    }
}
