/*
 * Shows one order passed in the intent: its preview images, price breakdown and order number, with
 * actions to copy the number, open a service screen or go on to ExtractPicActivity. onCreate reads
 * the order first. It then builds a background selector whose callback calls showImages with the
 * chosen index, and finally calls showImages(0) and initOthers. The order, backdrops and
 * Imgbackdrops fields are set only in onCreate and are read later by click and selection
 * callbacks. Back navigation starts another screen, chosen from GlobalConfig photo types, before
 * the activity finishes.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.BackgroundResult
import com.cymezo.idPhotoVerify.model.http.Order
import com.cymezo.idPhotoVerify.ui.base.BaseActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceActivity
import com.cymezo.idPhotoVerify.ui.service.ServiceReActivity
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.getDrawable
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BaseActivity() {
    // Set in onCreate from the "order" extra; every other method reads it, so they must only run
    // after that assignment succeeds.
    private lateinit var order: Order
    // At most one of this and Imgbackdrops is assigned, depending on specId; reading the other
    // throws UninitializedPropertyAccessException.
    private lateinit var backdrops: List<Backdrop>
    private lateinit var Imgbackdrops: List<BackgroundResult>

    override fun onBackPressed() {
        // Either type marker leads to NewStorageListActivity; otherwise the activity class stored
        // in GlobalConfig is started.
        if (GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO") || GlobalConfig.config.photoType.contains(
                "PRODUCTION_DOCUMENT"
            )) {
            simpleStart(NewStorageListActivity::class.java)
        } else {
            simpleStart(GlobalConfig.huaweiOrderActivity)
        }
        super.onBackPressed()
    }

    override fun getViewId(): Int {
        return R.layout.activity_order_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("订单详情")
        // Without an order extra the screen falls back through onBackPressed and returns, so
        // nothing below touches the unset field.
        order = intent.getParcelableExtra("order") ?: run { onBackPressed(); return; }
        // specId -5 skips selector setup and leaves colorList as laid out; above 10000 the
        // selector lists background images, otherwise colors.
        if (order.specId != -5) {
            if (order.specId > 10000) {
                Imgbackdrops = order.specAddParams.background_img!!
                initImgColorList()
                colorList.selectFigure(0)

            } else {
                backdrops = order.specAddParams.backgroundColor
                initColorList()
                colorList.select(0)
            }
        }
        showImages(0)
        initOthers()
    }

    private fun initImgColorList() {
        // With one choice or none there is nothing to pick, so the selector is hidden and the
        // showImages(0) call from onCreate stays on screen.
        if (Imgbackdrops.size > 1) {
            colorList.setColors(
                null,
                R.layout.color_item_medium_figure,
                { showImages(it) },
                null,
                Imgbackdrops
            )
        } else {
            colorList.visibility = View.GONE
        }
    }

    private fun initColorList() {
        if (backdrops.size > 1) {
            colorList.setColors(backdrops, R.layout.color_item_medium, { showImages(it) }, null)
        } else {
            colorList.visibility = View.GONE
        }
    }

    private fun initOthers() {
        copy.setOnClickListener { copyOrderId(order.orderId) }
        orderNumber.text = order.orderId
        specName.setTitleAndInfo("规格名称", order.showSpecName())
        paidPrice.text = FormatUtils.formatPrice(order.fee)
        val composition = order.composition
        var totalPrice = composition.basicPrice
        basicPrice.setTitleAndInfo("基础价格", addSymbol(composition.basicPrice))
        // These three specId ranges match the ones onCreate uses for the selector.
        if (order.specId == -5) {
            extraPrices.visibility = View.GONE
            basicPrice.setTitleAndInfo("价格", addSymbol(composition.basicPrice))
        } else if (order.specId > 10000) {
            extraPrices.visibility = View.GONE
            if (order.specAddParams.background_img != null && order.specAddParams.background_img!!.size > 1) {
                basicPrice.setTitleAndInfo(
                    "全部背景色",
                    addSymbol(composition.basicPrice)
                )
            } else {
                basicPrice.setTitleAndInfo("价格", addSymbol(composition.basicPrice))
            }
        } else {
            val extra = mutableListOf<String>()
            // The total becomes waiver_amount plus fee, so the discount below equals
            // waiver_amount: a waiver of 200 and a fee of 1800 give a total of 2000 and a discount
            // of 200.
            totalPrice = order.waiver_amount!! + order.fee
            composition.additionalComposition.forEach {
                extra.add("${it.exp} +${addSymbol(totalPrice - composition.basicPrice)}")
            }
            // An empty list still shows a placeholder entry instead of a blank info row.
            if (extra.isEmpty()) extra.add("无")
            extraPrices.setTitleAndInfo("增值服务", extra.joinToString("\n"), true)
            extraPrices.visibility = View.VISIBLE
        }

        // In the -5 and above-10000 branches totalPrice is still basicPrice, so the discount is
        // basicPrice minus fee.
        val discountPrice = totalPrice - order.fee
        this.totalPrice.setTitleAndInfo("总价", addSymbol(totalPrice))
        this.discountPrice.setTitleAndInfo("优惠码", "-" + addSymbol(discountPrice))
        services.setOnClickListener {
                if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT")) {
                    simpleStart1(ServiceReActivity::class.java)
                } else {
                    simpleStart(ServiceActivity::class.java)
                }

        }

        actionText.setOnClickListener {
            val intent = Intent(this, ExtractPicActivity::class.java)
            // The whole order is passed along with its id, spec name and spec id as separate
            // extras.
            intent.putExtra("order", order)
            intent.putExtra("order id", order.orderId)
            intent.putExtra("spec name", order.specName)
            intent.putExtra("spec id", order.specId)
            startActivity(intent)
        }
    }

    // position is the index picked in colorList and is reused for both url lists, so each list
    // needs an entry at that index.
    private fun showImages(position: Int) {
        paperImageView.visibility = if (order.isPrint) View.VISIBLE else View.GONE
        if (order.isPrint) {
            ImageLoader(context).url(order.urlPrint!![position])
                .placeholder(getDrawable(this, R.drawable.printing_placeholder)!!)
                .into(paperImageView)
        }
        ImageLoader(context).url(order.url[position])
            .placeholder(getDrawable(this, R.drawable.single_placeholder)!!)
            .error {
                ToastUtil.showToast(RxSchedulers.getErrorMessage(it))
            }.into(singlePreview)
    }

    // Prefixes ¥ to the text FormatUtils produces for an integer price.
    private fun addSymbol(price: Int) = "¥${FormatUtils.formatPrice(price)}"

    private fun copyOrderId(orderId: String) {
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText("订单号", orderId)
        // The success toast appears only after the clip has been placed on the clipboard.
        mClipData?.let {
            cm.primaryClip = it
            ToastUtil.showToast("订单号已复制成功")
        }
    }
}
