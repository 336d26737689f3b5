/*
 * Shows a bottom sheet that previews an ID photo spec and lets the user choose between a single
 * electronic photo and all background colours, with an optional formal-clothing swap. Prices are
 * recomputed on every change. initView must run before any other method because it sets the
 * lateinit spec and adapter. showStorage then slides the sheet in, wires the option rows and sets
 * the first selection. Each toggle either renders one backdrop bitmap through PhotoComposer or
 * rebuilds the adapter for the carousel. The clothing flag lives in PhotoComposer; pay reports the
 * choices through onCommit.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.cymezo.idPhotoVerify.ui.order.ZoomManager
import com.cymezo.idPhotoVerify.ui.preview.ImageAdapter
import com.cymezo.idPhotoVerify.util.FormatUtils
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.animateTranslateY
import kotlinx.android.synthetic.main.preview_popup.view.*
import kotlin.math.min

class PreviewPopup : ConstraintLayout {

    /**
     * Built in initView over the spec's background colours; it is recreated whenever the carousel
     * must show a new clothing state.
     */
    private lateinit var adapter: ImageAdapter

    private lateinit var spec: Spec

    /**
     * Index into spec.photoParams.backgroundColor used for single-image rendering; it must be
     * inside that list or the lookups throw.
     */
    private var position: Int = 0

    /**
     * Receives (cloth checked, backgrounds checked) when pay is tapped.
     */
    var onCommit: ((Boolean, Boolean) -> Unit)? = null

    /**
     * Fired when cloth is tapped but PhotoComposer has no clothing source; the checkbox is left as
     * it was.
     */
    var onNoSuit: (() -> Unit)? = null

    var onHide: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.preview_popup, this)
        hide.setOnClickListener {
            hide(300)
        }
    }

    /**
     * 启动后检查是否需要换正装，如果有套装则默认勾上
     */
    private fun checkCloth(checked: Boolean) {
        if (checked) {
            cloth.check()
        } else {
            cloth.uncheck()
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


    /**
     * Clearing the layout manager stops the list from laying out while the single image is shown;
     * showImageList installs a fresh ZoomManager.
     */
    private fun showImage(bitmap: Bitmap) {
        image.visibility = View.VISIBLE
        image.setImageBitmap(bitmap)
        images.layoutManager = null
    }

    /**
     * 显示加工后的图片
     */
    private fun showImageList() {
        image.visibility = View.GONE
        images.layoutManager = ZoomManager(context, 0)
        // Posted so the scroll runs after the new layout manager is attached. The target is half
        // the item count, capped at 2: 5 items gives 2, 3 gives 1, 1 gives 0.
        images.post {
            val n = min(2, adapter.itemCount / 2)
            images.smoothScrollToPosition(n)
        }
    }

    private fun showSingle() {
        single.check()
        backgrounds.uncheck()
        val backdrop = spec.photoParams.backgroundColor[position]
        val bitmap = PhotoComposer.renderBackdrop(backdrop, context, spec)
        showImage(bitmap)
        showStoragePrice()
    }

    private fun showStoragePrice() {
        /**
         * 根据所选项目更新各项价格与底部总价
         */
        val backgroundSelected = backgrounds.checked
        val clothSelected = cloth.checked
        //基准项目单张电子照
        single.initView(
            GlobalConfig.config.basePrice(),
            if (spec.photoParams.isPrint) "（单张电子照+排版电子照）" else "（电子照）"
        )
        val total = spec.photoParams.backgroundColor.size
        //单张电子照 + 背景色
        backgrounds.initView(
            GlobalConfig.config.backgroundPrice(),
            "（${total}种背景色）",
            300 * total
        )
        val totalSelected = when {
            clothSelected && backgroundSelected -> GlobalConfig.config.bothPrice() //两种选
            clothSelected -> GlobalConfig.config.clothPrice() //只选了换正装
            backgroundSelected -> GlobalConfig.config.backgroundPrice() //只选了换背景
            else -> GlobalConfig.config.basePrice() //基准项目
        }
        // The cloth add-on is the gap between the combined price and the price it is added to.
        // With backgrounds checked, that is bothPrice minus backgroundPrice; otherwise, clothPrice
        // minus basePrice.
        val clothPrice = if (backgroundSelected) GlobalConfig.config.bothPrice() - GlobalConfig.config.backgroundPrice() else {
            GlobalConfig.config.clothPrice() - GlobalConfig.config.basePrice()
        }
        // The cloth row's crossed-out price is twice its add-on price.
        val intClothPrice = clothPrice*2
        cloth.initView(clothPrice, "换正装", intClothPrice)
        actionText.text = FormatUtils.formatPrice(totalSelected.toLong()).toString()
        var TorealPrice= 300*total
        // With both options, the original price is 300 per colour plus the doubled cloth price,
        // e.g. 900 + 200 = 1100. With cloth only, basePrice is used instead of the colour total.
        val toreal = when {
            clothSelected && backgroundSelected -> TorealPrice+intClothPrice //两种选
            clothSelected -> GlobalConfig.config.basePrice()+intClothPrice//只选了换正装
            backgroundSelected -> TorealPrice //只选了换背景
            else -> TorealPrice //基准项目
        }
        //有附加项目时显示划线原价
        if (clothSelected || backgroundSelected) {
            showsale.visibility = View.VISIBLE
            showImg.visibility = View.VISIBLE
            showsale.text = "原价" + FormatUtils.formatPrice(toreal.toLong())
            showsale.paintFlags = showsale.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            showsale.visibility = View.GONE
            showImg.visibility = View.GONE
        }
    }

    fun showCloth(visible: Boolean? = true) {
        // A null argument throws here.
        if (visible!!) {
            extraRegion.visibility = View.VISIBLE
        } else {
            extraRegion.visibility = View.GONE
        }
    }

    fun hide(duration: Int) {
        // Slides down by the sheet's own height; onHide fires at once, not when the animation
        // ends.
        animateTranslateY(this, height, duration)
        onHide?.invoke()
    }

    fun initView(spec: Spec, position: Int, view: MvpView) {
        this.spec = spec
        this.position = position
        title.text = spec.photoParams.specName
        this.adapter = ImageAdapter(context, spec.photoParams.backgroundColor, view)
        images.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(images)
    }

    fun showStorage(hasSuit: Boolean) {
        // Seeds the shared clothing flag before any listener can change it.
        PhotoComposer.setUseBackSource(hasSuit)
        mustChooseRegion.visibility = View.VISIBLE
        show()
        single.check()
        // Acts only when single is unchecked, so tapping the already-chosen option never unchecks
        // it.
        single.setOnClickListener {
            if (!single.checked) {
                showSingle()
            }
        }
        val total = spec.photoParams.backgroundColor
        // With more than one colour, the backgrounds option is offered and the sheet starts in
        // single mode. Otherwise, only the colour at position is rendered.
        if (total.size > 1) {
            backgrounds.visibility = View.VISIBLE
            discountIcon.visibility = View.VISIBLE
            backgrounds.setOnClickListener {
                if (!backgrounds.checked) {
                    // showAll runs in the recreate callback so the list switches over only once
                    // the adapter is rebuilt.
                    adapter.recreate(spec) {
                        showAll()
                    }
                }
            }
            showSingle()
        } else {
            backgrounds.visibility = View.GONE
            discountIcon.visibility = View.GONE
            val backdrop = total[position]
            val bitmap = PhotoComposer.renderBackdrop(backdrop, context, spec)
            showImage(bitmap)
        }

        cloth.setOnClickListener {
            if (!PhotoComposer.hasBackSource()) {
                onNoSuit?.invoke()
                return@setOnClickListener
            }
            // The checkbox is flipped first, and the shared flag then copies it so rendering uses
            // the new state.
            if (cloth.checked) cloth.uncheck() else cloth.check()
            PhotoComposer.setUseBackSource(cloth.checked)
            showStoragePrice()
            if (backgrounds.checked) {
                adapter.recreate(spec) {
                    showImageList()
                }
            } else {
                val backdrop = total[position]
                val bitmap = PhotoComposer.renderBackdrop(backdrop, context, spec)
                showImage(bitmap)
            }
        }
        if (PhotoComposer.isUseBackSource()) cloth.check() else cloth.uncheck()
        // Overrides the state from the line above, so the initial cloth selection always follows
        // hasSuit.
        checkCloth(hasSuit)
        showStoragePrice()
        pay.setOnClickListener {
            onCommit?.invoke(cloth.checked, backgrounds.checked)
        }
    }

}
