/*
 * A slide-up popup that previews a photo composed on a background and lets the user choose between
 * a single-background purchase and an all-backgrounds purchase before paying. initView must run
 * first, because it sets spec, position and the lateinit adapter that showStorage, showAll and
 * showStoragePrice read. showStorage then slides the view in and wires the option and pay clicks.
 * It shows either one composed image or the adapter's scrolling list, and refreshes the price
 * label each time. Paying passes both check states to onCommit, and hide slides the popup out and
 * calls onHide.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.FigureResult
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.ui.order.ZoomManager
import com.cymezo.idPhotoVerify.ui.preview.ImageFigureAdapter
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.animateTranslateY
import kotlinx.android.synthetic.main.preview_figure_popup.view.*

class FigurePreviewPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onHide: (() -> Unit)? = null
    // Receives cloth.checked and backgrounds.checked, in that order, when the pay label is tapped.
    var onCommit: ((Boolean, Boolean) -> Unit)? = null

    private lateinit var spec: FigureResult
    // Index into the background response list; it picks the bitmap name used for the single-option
    // image.
    private var position: Int = 0
    private lateinit var adapter: ImageFigureAdapter

    init {
        View.inflate(context, R.layout.preview_figure_popup, this)

        hide.setOnClickListener {
            hide(300)
        }
    }

    private fun show() {
        animateTranslateY(this, 0, 300)
    }


    private fun showAll() {
        single.uncheck()
        backgrounds.check()
        showImageList()
        showStoragePrice()
    }

    private fun showImage(bitmap: Bitmap) {
        image.visibility = View.VISIBLE
        image.setImageBitmap(bitmap)
        // Without a layout manager, the list lays out no items while the single image is visible.
        images.layoutManager = null
    }

    private fun showImageList() {
        image.visibility = View.GONE
        images.layoutManager = ZoomManager(this.context, RecyclerView.HORIZONTAL)
        // The scroll is posted, so it runs after this method returns and the new layout manager is
        // attached.
        images.post {
            // The target is index 2, capped at half the item count: 3 items give 3 / 2 = 1, and 10
            // items give 2.
            val offset = 2.coerceAtMost(adapter.itemCount / 2)
            images.smoothScrollToPosition(offset)
        }
    }

    private fun showSingle() {
        single.check()
        backgrounds.uncheck()
        // Scales the chosen background's bitmap to the size of PhotoComposer.current, then
        // composes it; each !! throws if its value is missing.
        showImage(
            PhotoComposer.composeOnBack(
                BitmapUtil.scaleBitmap(
                    PhotoComposer.current!!.width,
                    PhotoComposer.current!!.height,
                    PhotoComposer.bitmapsByName[PhotoComposer.backgroundResponse?.result!![position].name]!!
                )
            )
        )
        showStoragePrice()
    }

    private fun showStoragePrice() {
        val multiBackground = backgrounds.checked

        single.initView(
            GlobalConfig.config.singlePrice,
            if (spec.is_print) "（单张电子照+排版电子照）" else "（电子照）"
        )
        // The third argument grows with the background count, for example 4 bitmaps give 1200.
        val bgCount = PhotoComposer.bitmapsByName.size
        backgrounds.initView(
            GlobalConfig.config.multiPrice,
            "（${bgCount}种背景色）",
            bgCount * 300
        )

        // The total follows the backgrounds option: checked shows multiPrice, otherwise
        // singlePrice.
        val price = if (multiBackground) GlobalConfig.config.multiPrice else GlobalConfig.config.singlePrice

        actionText.text = "¥${FormatUtils.formatPrice(price)} 支付"
    }

    fun showCloth(visible: Boolean? = true) {
        if (visible!!) {
            extraRegion.visibility = View.VISIBLE
        } else {
            extraRegion.visibility = View.GONE
        }
    }

    fun hide(duration: Int) {
        animateTranslateY(this, this.height, duration)
        onHide?.invoke()
    }

    fun initView(spec: FigureResult, position: Int, view: MvpView) {
        this.spec = spec
        this.position = position
        title.text = spec.name

        if (PhotoComposer.backgroundResponse?.result == null) {
            ToastUtil.showThrowable(Throwable("数据获取失败，请重新制作"))
            return
        }
        adapter = ImageFigureAdapter(this.context, PhotoComposer.backgroundResponse?.result!!, view)

        images.adapter = adapter

        // Makes the horizontal list settle with one item centred after each scroll or fling.
        PagerSnapHelper().attachToRecyclerView(images)
    }

    fun showStorage() {
        mustChooseRegion.visibility = View.VISIBLE
        show()

        // Single starts out checked. Each option's click handler acts only when that option is not
        // already checked, so repeated taps do nothing.
        single.check()
        single.setOnClickListener {
            if (!single.checked) {
                showSingle()
            }
        }
        val results = PhotoComposer.backgroundResponse?.result!!
        // With more than one background, the multi option and discount icon appear and the single
        // image is shown first. With only one, just its composed image is shown.
        if (results.size > 1) {
            backgrounds.visibility = View.VISIBLE
            discountIcon.visibility = View.VISIBLE
            backgrounds.setOnClickListener {
                if (!backgrounds.checked) {
                    // The switch to the list view happens inside the recreate callback, once the
                    // adapter invokes it.
                    adapter.recreate {
                        showAll()
                    }
                }
            }
            showSingle()
        } else {
            backgrounds.visibility = View.GONE
            discountIcon.visibility = View.GONE
            showImage(PhotoComposer.composeOnBack(PhotoComposer.bitmapsByName[results[position].name]))
        }
        showStoragePrice()

        actionText.setOnClickListener {
            onCommit?.invoke(cloth.checked, backgrounds.checked)
        }
    }
}
