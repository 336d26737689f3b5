/*
 * Supplies the navigator's title count, one title view per index and an optional indicator.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /**
     * null means the navigator shows no indicator.
     */
    abstract fun getIndicator(context: Context): IPagerIndicator?
}
