/*
 * A frame that holds one CommonNavigator and passes the pager's scroll and selection events on to
 * it.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MagicIndicator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Setting a navigator replaces any previous one, and null leaves the frame empty.
     */
    var navigator: CommonNavigator? = null
        set(value) {
            removeAllViews()
            field = value
            value?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }

    /**
     * Scroll state changes are accepted and ignored.
     */
    fun onPageScrollStateChanged(state: Int) {
    }
}
