/*
 * Small extension helpers for Android painting, resources, closing, cents formatting, text
 * autosizing and view animation. Each receiver-less function only forwards to its extension,
 * giving Java callers a static form.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import java.io.Closeable
import java.io.IOException
import java.text.DecimalFormat

/**
 * Changes the Paint in place, switching on antialiasing, bitmap filtering and dithering for
 * smoother edges and scaled images.
 */
fun Paint.smoother() {
    isAntiAlias = true
    isFilterBitmap = true
    isDither = true
}

fun Paint.applySmoothPaint() = smoother()

@JvmName("applySmoothPaintTo")
fun applySmoothPaint(paint: Paint) = paint.smoother()

fun Context.drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun getDrawable(context: Context, @DrawableRes id: Int) = context.drawable(id)

fun getDrawableCompat(context: Context, @DrawableRes id: Int) = context.drawable(id)

/**
 * A null receiver does nothing, and an IOException from close is printed and swallowed, but other
 * exceptions still propagate.
 */
fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

@JvmName("closeQuietlyOf")
fun closeQuietly(closeable: Closeable?) = closeable.closeQuietly()

/**
 * Treats the Int as cents: the pattern keeps at least one integer digit and exactly two decimals,
 * so 1999 gives "19.99" and 5 gives "0.05".
 */
fun Int.formatCents(): String{
    val format = "######0.00"
    val decimalFormat = DecimalFormat(format)
    //因为返回的是分，所以需要这样处理一下
    return decimalFormat.format((this.toDouble() / 100))
}

/**
 * Returns false for a null bitmap as well as for any size mismatch.
 */
fun Bitmap?.hasSize(w: Int, h: Int) = this?.run { width == w && height == h } ?: false


// 文字大小以 sp 为单位自动缩放
fun TextView.scaleText(maxSize: Int, minSize: Int = 12) =
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_SP)

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun getColor(context: Context, @ColorRes id: Int) = context.color(id)

fun Context.getColorCompat(@ColorRes id: Int) = color(id)

/**
 * Animates to an absolute translationY in pixels, not by an offset, over duration milliseconds,
 * starting at once with ease-in-out timing.
 */
fun View.translateY(translate: Int, duration: Int) =
        ViewCompat.animate(this).translationY(translate.toFloat())
                .setStartDelay(0).setDuration(duration.toLong())
                .setInterpolator(AccelerateDecelerateInterpolator()).start()

fun animateTranslateY(view: View, translate: Int, duration: Int) = view.translateY(translate, duration)
