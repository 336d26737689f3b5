/*
 * Shows the details of one paid photo order passed in the intent under "order", and lets the user
 * copy its id, open a support screen or go on to extract the pictures. onCreate picks one of three
 * layouts from specId: -5 (no background list), above 10000 (image backgrounds from
 * specAddParams.background_img) or any other value (colour backdrops from
 * specAddParams.backgroundColor). It fills the matching lateinit list, shows the first background
 * with showImages(0), then has initOthers fill the price rows. The ColorListView calls back into
 * showImages with the tapped position, so the order's url and urlPrint lists are indexed by the
 * same positions as the background list.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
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
import com.cymezo.idPhotoVerify.view.colorlist.ColorListView

class OrderNewDetailActivity : BaseActivity() {
    /**
     * Set once in onCreate and read by every other method, including the click listeners and
     * showImages callbacks.
     */
    private lateinit var order: Order
    /**
     * Only assigned when specId is above 10000; reading it in any other case throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var Imgbackdrops: List<BackgroundResult>
    /**
     * Only assigned when specId is neither -5 nor above 10000, which is the only branch in
     * initOthers that reads it.
     */
    private lateinit var backdrops: List<Backdrop>

    override fun getViewId(): Int = R.layout.activity_order_detail_new

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("订单详情")
        order = intent.getParcelableExtra<Parcelable>("order")!! as Order? ?: run {
            onBackPressed()
            return
        }

        // For specId -5 neither background list is assigned and the colour list is left untouched,
        // so only position 0 is ever shown.
        if (order.specId == -5) {
            if (order.urlExtra != null && order.urlExtra.isNotEmpty()) {
                findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.VISIBLE
            } else {
                findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.GONE
            }
        } else {
            if (order.specId > 10000) {
                if (order.urlExtra != null && order.urlExtra.isNotEmpty()) {
                    findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.GONE
                }
                // The background picker must be set up before selectFigure(0), so the first image
                // background starts selected.
                Imgbackdrops = order.specAddParams.background_img!!
                initImgColorList()
                findViewById<ColorListView>(R.id.colorList).selectFigure(0)
            } else {

                if (order.urlExtra != null && order.urlExtra.isNotEmpty()) {
                    findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.highPhoto).visibility = View.GONE
                }

                backdrops = order.specAddParams.backgroundColor
                initColorList()
                findViewById<ColorListView>(R.id.colorList).select(0)
            }
        }

        if (order.isPrint) {
            findViewById<ConstraintLayout>(R.id.printPhoto).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.printPhoto).visibility = View.GONE
        }

        // The send-to-support block only makes sense if there is something to send, so it shows
        // when either the high-resolution or the print row is visible.
        if (findViewById<ConstraintLayout>(R.id.highPhoto).visibility == View.GONE && findViewById<ConstraintLayout>(
                R.id.printPhoto
            ).visibility == View.GONE
        ) {
            findViewById<ConstraintLayout>(R.id.SendService).visibility = View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.SendService).visibility = View.VISIBLE
        }

        // Renders position 0 up front, since initColorList and initImgColorList hide the picker
        // when there is at most one background and showImages would then never be called.
        showImages(0)
        initOthers()
    }

    private fun initColorList() {
        // With zero or one backdrop there is nothing to switch between, so the picker is hidden
        // rather than shown with a single entry.
        if (backdrops.size > 1)
            findViewById<ColorListView>(R.id.colorList).setColors(backdrops,
                R.layout.color_item_medium,
                ::showImages,
                null
            )
        else
            findViewById<ColorListView>(R.id.colorList).visibility = View.GONE

    }



    private fun initImgColorList() {
        if (Imgbackdrops.size > 1)
            // Same rule as initColorList, but the image-background list is passed as the last
            // argument and the colour list as null, using the figure item layout.
            findViewById<ColorListView>(R.id.colorList).setColors(null,
                R.layout.color_item_medium_figure,
                ::showImages,
                null,
                Imgbackdrops
            )
        else
            findViewById<ColorListView>(R.id.colorList).visibility = View.GONE
    }



    private fun initOthers() {
        findViewById<TextView>(R.id.copy).setOnClickListener {
            copyOrderId(order.orderId)
        }

        findViewById<TextView>(R.id.orderNumber).text = order.orderId

        findViewById<OrderDetailItem>(R.id.specName).setTitleAndInfo("规格名称", order.showSpecName())

        findViewById<TextView>(R.id.paidPrice).text = FormatUtils.formatPrice(order.fee)

        // finalPrice is the pre-discount total shown as "总价" (total), and the discount row is
        // always derived as finalPrice minus the paid fee at the end of this method.
        var finalPrice: Int
        var discount = 0
        val compositionNew = order.composition

        if (order.specId == -5) {
            // For -5 and above-10000 orders the total is the composition's basicPrice, so the
            // discount becomes basicPrice - fee; for example basicPrice 2000 and fee 1500 display
            // a discount of 500.
            finalPrice = compositionNew.basicPrice
            findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.GONE
            findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                "价格",
                addSymbol(compositionNew.basicPrice)
            )

        } else if (order.specId > 10000) {
            finalPrice = compositionNew.basicPrice
            findViewById<ConstraintLayout>(R.id.clouth).visibility = View.GONE
            if (order.specAddParams.background_img != null && order.specAddParams.background_img!!.size > 1) {
                // A non-zero ele_price splits the base price: ele_price is shown as the base and
                // the rest as the multi-background surcharge, e.g. basicPrice 3000 and ele_price
                // 2000 give a base of 2000 and a surcharge of 1000 for the listed number of
                // backgrounds.
                if (compositionNew.ele_price != null && compositionNew.ele_price != 0) {
                    findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.VISIBLE
                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "基础价格",
                        addSymbol(compositionNew.ele_price)
                    )
                    findViewById<ConstraintLayout>(R.id.multiColor).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.multiPrice).text =
                        addSymbol(compositionNew.basicPrice - compositionNew.ele_price)
                    findViewById<TextView>(R.id.multiSize).text =
                        order.specAddParams.background_img!!.size.toString() + "个底色"

                } else {
                    // Without a usable ele_price the whole basicPrice is shown under the "全部背景色"
                    // (all background colours) label and no add-on rows appear.
                    findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.GONE
                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "全部背景色",
                        addSymbol(compositionNew.basicPrice)
                    )
                }
            } else {
                findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.GONE

                findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                    "基础价格",
                    addSymbol(compositionNew.basicPrice)
                )
            }
        } else {
            // Here the total is rebuilt from what was paid plus the waiver, e.g. fee 1500 and
            // waiver_amount 500 give a total of 2000, and the final discount line then shows 500
            // again.
            discount = order.waiver_amount!!
            finalPrice = order.fee + discount

            if (compositionNew.additionalComposition.isNotEmpty()) {
                // The clothes row starts hidden and is revealed only if an additional composition
                // entry is named "clothes".
                findViewById<ConstraintLayout>(R.id.clouth).visibility = View.GONE
                for (item in compositionNew.additionalComposition) {
                    if (item.name == "clothes") {
                        findViewById<ConstraintLayout>(R.id.clouth).visibility = View.VISIBLE

                        if (backdrops.size > 1) {
                            // The clothes price is whatever the total exceeds the base by; e.g.
                            // total 2500 and basicPrice 2000 show 500. With a single backdrop and
                            // a non-zero ele_price, ele_price is used as the base instead.
                            findViewById<TextView>(R.id.clothPrice).text =
                                addSymbol(finalPrice - compositionNew.basicPrice)
                        } else {
                            if (compositionNew.ele_price != null && compositionNew.ele_price != 0) {
                                findViewById<TextView>(R.id.clothPrice).text =
                                    addSymbol(finalPrice - compositionNew.ele_price)
                            } else {
                                findViewById<TextView>(R.id.clothPrice).text =
                                    addSymbol(finalPrice - compositionNew.basicPrice)
                            }
                        }
                    }
                }
            } else {
                findViewById<ConstraintLayout>(R.id.clouth).visibility = View.GONE
            }

            if (backdrops.size > 1) {
                if (compositionNew.ele_price != null && compositionNew.ele_price != 0) {
                    findViewById<TextView>(R.id.multiSize).text =
                        backdrops.size.toString() + "个底色"
                    findViewById<TextView>(R.id.multiPrice).text =
                        addSymbol(compositionNew.basicPrice - compositionNew.ele_price)
                    findViewById<ConstraintLayout>(R.id.multiColor).visibility = View.VISIBLE
                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "基础价格",
                        addSymbol(compositionNew.ele_price)
                    )
                } else {

                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "全部背景色",
                        addSymbol(compositionNew.basicPrice)
                    )
                    findViewById<ConstraintLayout>(R.id.multiColor).visibility = View.GONE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.multiColor).visibility = View.GONE
                if (compositionNew.ele_price != null && compositionNew.ele_price != 0) {
                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "基础价格",
                        addSymbol(compositionNew.ele_price)
                    )
                } else {
                    findViewById<OrderDetailItem>(R.id.basicPrice).setTitleAndInfo(
                        "基础价格",
                        addSymbol(compositionNew.basicPrice)
                    )
                }
            }

            // The add-on services section is kept only if at least one of its two rows,
            // multi-background or clothes, ended up visible.
            if (findViewById<ConstraintLayout>(R.id.multiColor).visibility == View.GONE && findViewById<ConstraintLayout>(
                    R.id.clouth
                ).visibility == View.GONE
            ) {
                findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.AddServices).visibility = View.VISIBLE
            }
        }

        // Recomputed after every branch so that the discount line always equals total minus paid
        // fee.
        discount = finalPrice - order.fee
        findViewById<OrderDetailItem>(R.id.totalPrice).setTitleAndInfo("总价", addSymbol(finalPrice))

        findViewById<OrderDetailItem>(R.id.discountPrice).setTitleAndInfo("优惠码", "-"+addSymbol(discount))

        findViewById<ImageView>(R.id.services).setOnClickListener {
            // The support screen depends on the configured photo type: configurations containing
            // PRODUCTION_DOCUMENT use ServiceReActivity through simpleStart1, all others
            // ServiceActivity.
            if (GlobalConfig.config.photoType.contains("PRODUCTION_DOCUMENT") ) {
                simpleStart1(ServiceReActivity::class.java)
            }else{
                simpleStart(ServiceActivity::class.java)
            }
        }

        findViewById<TextView>(R.id.actionText).setOnClickListener {
            // Passes both the whole order and its id, spec name and spec id as separate extras
            // under space-separated keys.
            val intent = Intent(this,ExtractPicActivity::class.java)
            intent.putExtra("order",order)
            intent.putExtra("order id",order.orderId)
            intent.putExtra("spec name",order.specName)
            intent.putExtra("spec id",order.specId)
            startActivity(intent)
        }
    }


    /**
     * position is both the selected background index and the index into url and urlPrint, so those
     * lists need at least as many entries as the picker offers.
     */
    private fun showImages(position: Int) {
        // The print preview is hidden for non-print orders before loading, so no urlPrint access
        // happens for them.
        findViewById<ImageView>(R.id.paperImageView).visibility = if (order.isPrint) View.VISIBLE else View.GONE
        if (order.isPrint) {
            ImageLoader(context)
                .url(order.urlPrint!![position])
                .placeholder(getDrawable(this, R.drawable.printing_placeholder)!!)
                .into(findViewById(R.id.paperImageView))
        }

        // The single photo always loads, and the empty error callback leaves the placeholder in
        // place if loading fails.
        ImageLoader(context)
            .url(order.url[position])
            .placeholder(getDrawable(this, R.drawable.single_placeholder)!!)
            .error { }
            .into(findViewById(R.id.singlePreview))
    }

    /**
     * Every displayed amount goes through this, prefixing the yuan sign to FormatUtils.formatPrice
     * of the integer price.
     */
    private fun addSymbol(price: Int) = "¥" + FormatUtils.formatPrice(price)


    private fun copyOrderId(orderId: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip is labelled "订单号" (order number), and the toast confirms the copy only after
        // the clip is set.
        val clip = ClipData.newPlainText("订单号", orderId)
        if (clip != null) {
            clipboard.setPrimaryClip(clip)
            ToastUtil.showToast("订单号已复制成功")
        } else return
    }

    override fun onBackPressed() {
        // Before closing, this opens the order list (NewStorageListActivity) for ERCUN_ID_PHOTO or
        // PRODUCTION_DOCUMENT configurations and the app's main screen for all others;
        // super.onBackPressed then finishes this screen.
        if (!GlobalConfig.config.photoType.contains("ERCUN_ID_PHOTO") && !GlobalConfig.config.photoType.contains(
                "PRODUCTION_DOCUMENT"
            )
        ) simpleStart(GlobalConfig.mainClass)
        else simpleStart(NewStorageListActivity::class.java)
        super.onBackPressed()
    }
}
