package com.cymezo.idPhotoVerify.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class ViewOutline(private val width: Int, private val height: Int, private val radius: Float) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, width, height, radius)
    }
}
