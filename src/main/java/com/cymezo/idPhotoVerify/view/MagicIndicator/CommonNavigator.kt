/*
 * A row of titles with an indicator laid over it, built from a CommonNavigatorAdapter. Setting
 * adapter rebuilds the whole row: titles go into a horizontal LinearLayout, the indicator view
 * goes on top, and the current selection is applied again. The host forwards page events: scroll
 * offsets go to the indicator, and a selection goes to each title's onSelected or onDeselected.
 * After each layout the indicator gets the title views and is placed at the selected index.
 */
package com.cymezo.idPhotoVerify.view.MagicIndicator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

class CommonNavigator(context: Context) : FrameLayout(context) {

    /**
     * Read only while the row is built, so set it before adapter: true gives every title an equal
     * share of the width, false gives each its own width.
     */
    var isAdjustMode = false

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            initViews()
        }

    private val titleContainer = LinearLayout(context)
    private val titleViews = mutableListOf<View>()
    private var indicator: IPagerIndicator? = null
    private var selectedIndex = 0

    private fun initViews() {
        removeAllViews()
        titleContainer.removeAllViews()
        titleViews.clear()
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            // The adapter's title views must be Views, or this cast throws.
            val titleView = adapter.getTitleView(context, i) as View
            titleContainer.addView(titleView, if (isAdjustMode) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            titleViews.add(titleView)
        }
        addView(titleContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        // selectedIndex is kept across rebuilds, so an index past the new count leaves every title
        // deselected.
        onPageSelected(selectedIndex)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Title positions are only known after layout, so the indicator gets them here rather than
        // in initViews.
        indicator?.onPositionDataProvide(titleViews)
        indicator?.onPageScrolled(selectedIndex, 0f, 0)
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    fun onPageSelected(position: Int) {
        selectedIndex = position
        titleViews.forEachIndexed { index, view ->
            if (index == position) {
                (view as IPagerTitleView).onSelected(index, titleViews.size)
            } else {
                (view as IPagerTitleView).onDeselected(index, titleViews.size)
            }
        }
    }
}
