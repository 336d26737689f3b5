/*
 * A LinearLayoutManager that rescales its children after each layout and each horizontal scroll,
 * so the item nearest the center is largest. It also records that item's adapter position in
 * currentPosition. Vertical scrolling does not rescale.
 */
package com.cymezo.idPhotoVerify.ui.order

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// 居中的条目最大，两边的条目缩小
class ZoomManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    /**
     * Written only by zoom, so it reflects the last layout or horizontal scroll.
     */
    var currentPosition = 0
        private set

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        zoom()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        zoom()
        return scrolled
    }

    private fun zoom() {
        val center = width / 2f
        // Width is 0 before the first measure; returning here avoids dividing by a zero center.
        if (center <= 0) return
        var nearest = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = Math.abs((getDecoratedLeft(child) + getDecoratedRight(child)) / 2f - center)
            // Example: width 1000, center 500, a child centered at 750 gives distance 250 and
            // scale 1 - 0.2 * 0.5 = 0.9; any distance of 500 or more gives the minimum 0.8.
            val scale = 1f - 0.2f * Math.min(1f, distance / center)
            child.scaleX = scale
            child.scaleY = scale
            if (distance < nearest) {
                nearest = distance
                // The strictly nearest child wins; on a tie the child found first keeps the
                // position.
                currentPosition = getPosition(child)
            }
        }
    }
}
