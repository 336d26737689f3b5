/*
 * Custom row that inflates a title-and-info layout into itself. Callers fill both texts through
 * setTitleAndInfo after construction.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idPhotoVerify.R

class OrderDetailItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.order_detail_item_layout, this)
    }

    fun setTitleAndInfo(titleString : String, infoString: String, multipleLines: Boolean = false) {
        // Only raises the limit. With false, the current maxLines stays, so a limit lifted by an
        // earlier call is kept.
        if (multipleLines) findViewById<TextView>(R.id.info).maxLines = Int.MAX_VALUE
        findViewById<TextView>(R.id.title).text = titleString
        findViewById<TextView>(R.id.info).text = infoString
    }
}
