package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cymezo.idPhotoVerify.view.ViewOutline

class RoundRectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        outlineProvider = ViewOutline(w, h, 4 * resources.displayMetrics.density)
        clipToOutline = true
    }
}
