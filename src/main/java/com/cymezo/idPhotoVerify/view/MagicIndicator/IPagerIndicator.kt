/*
 * An indicator given the title views after layout, then scroll positions.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.view.View

interface IPagerIndicator {
    fun onPositionDataProvide(titleViews: List<View>)

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
}
