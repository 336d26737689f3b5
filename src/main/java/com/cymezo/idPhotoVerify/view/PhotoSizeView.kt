package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class PhotoSizeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context)
    private val overlayView = ImageView(context)
    private val xView = TextView(context)
    private val yView = TextView(context)

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(xView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        addView(yView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun showImages(image: Bitmap, overlay: Bitmap?) {
        imageView.setImageBitmap(image)
        overlayView.setImageBitmap(overlay)
    }

    fun showX(width: String) {
        xView.text = "${width}px"
    }

    fun showY(height: String) {
        yView.text = "${height}px"
    }
}
