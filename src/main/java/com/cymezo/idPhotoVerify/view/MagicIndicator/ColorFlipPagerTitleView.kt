/*
 * A centred pager title that switches its text colour between the two colours when the navigator
 * selects or deselects it.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class ColorFlipPagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {

    /**
     * Both colours stay 0, fully transparent, until the caller sets them.
     */
    var normalColor = 0

    var selectedColor = 0

    init {
        gravity = Gravity.CENTER
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(normalColor)
    }
}
