package com.cymezo.idPhotoVerify.view.colorlist

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class RoundGradientView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
        strokeWidth = resources.displayMetrics.density
    }
    private var startColor = 0
    private var endColor = 0

    fun setColors(startColor: Int, endColor: Int) {
        this.startColor = startColor
        this.endColor = endColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
        canvas.drawOval(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // a grey ring keeps a white backdrop visible on the white page
        val inset = border.strokeWidth / 2
        canvas.drawOval(inset, inset, width - inset, height - inset, border)
    }
}
