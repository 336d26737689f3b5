/*
 * Draws a rounded bar along the bottom edge and moves it between the current title and the next as
 * the pager scrolls. The navigator hands over the title views after layout. Each scroll then works
 * out the bar's two ends by interpolation and redraws.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import kotlin.math.min

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    /**
     * MODE_EXACTLY centres a bar lineWidth wide on each title; any other mode spans the title's
     * full width.
     */
    var mode = MODE_MATCH_EDGE
    var lineHeight = 0f
    var lineWidth = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineRect = RectF()
    private var titleViews: List<View> = emptyList()

    fun setColors(vararg colors: Int) {
        // Only the first colour is used, and a call with no colours throws.
        paint.color = colors.first()
    }

    override fun onPositionDataProvide(titleViews: List<View>) {
        this.titleViews = titleViews
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (titleViews.isEmpty()) return
        // Clamping keeps the last title for positions at or past the end, so on the last page
        // current and next are the same and the bar stays still.
        val current = titleViews[min(position, titleViews.size - 1)]
        val next = titleViews[min(position + 1, titleViews.size - 1)]
        // Separate start and end interpolators let the two ends move at different rates. In
        // match-edge mode with linear interpolators, titles at 0..100 and 100..250 at offset 0.5
        // give left 50 and right 175.
        lineRect.left = lineStart(current) + (lineStart(next) - lineStart(current)) * startInterpolator.getInterpolation(positionOffset)
        lineRect.right = lineEnd(current) + (lineEnd(next) - lineEnd(current)) * endInterpolator.getInterpolation(positionOffset)
        lineRect.top = height - lineHeight
        lineRect.bottom = height.toFloat()
        invalidate()
    }

    private fun lineStart(view: View) =
            if (mode == MODE_EXACTLY) (view.left + view.right) / 2f - lineWidth / 2 else view.left.toFloat()

    private fun lineEnd(view: View) =
            if (mode == MODE_EXACTLY) (view.left + view.right) / 2f + lineWidth / 2 else view.right.toFloat()

    /**
     * Until the first scroll lineRect is empty, so nothing is drawn.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }
}
