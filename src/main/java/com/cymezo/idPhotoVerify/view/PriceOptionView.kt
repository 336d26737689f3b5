package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idPhotoVerify.util.FormatUtils

class PriceOptionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    private val priceView = TextView(context)
    private val originalPriceView = TextView(context)

    var checked = false
        private set

    init {
        orientation = HORIZONTAL
        addView(priceView)
        addView(labelView)
        addView(originalPriceView)
        originalPriceView.paintFlags = originalPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun check() {
        checked = true
        isSelected = true
    }

    fun uncheck() {
        checked = false
        isSelected = false
    }

    fun initView(price: Long, label: String, originalPrice: Int? = null) {
        priceView.text = FormatUtils.formatPrice(price)
        labelView.text = label
        originalPriceView.text = originalPrice?.let { FormatUtils.formatPrice(it.toLong()) } ?: ""
    }

    fun initView(price: Int, label: String, originalPrice: Int? = null) = initView(price.toLong(), label, originalPrice)
}
