/*
 * Screen measures: the context's width in pixels, and dp to pixels by the system density.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.content.res.Resources

object ScreenUtil {

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, so 28.
     */
    fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
