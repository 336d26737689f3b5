/*
 * Adds a zoom to the centred horizontal layout. Items are spaced by a multiple of the item width
 * plus extraSpace, and each item grows as it nears the centred slot, reaching ZOOM_RATIO when
 * exactly centred.
 */
package com.cymezo.ErcunIDPhoto.recyclerview;

import android.content.Context;
import android.view.View;

public class ScrollZoomLayoutManager extends CustomLayoutManager {
    //两张相邻之间的的距离
    private int extraSpace = 0;
    //边上的view需要进行缩放的比例
    public static final float ZOOM_RATIO = 1.3636364f;

    public ScrollZoomLayoutManager(Context context, int extraSpace) {
        this(context, extraSpace, true);
    }

    public ScrollZoomLayoutManager(Context context, int extraSpace, boolean reverseLayout) {
        super(context,reverseLayout);
        this.extraSpace = extraSpace;
    }

    @Override
    protected float getItemInterval() {
        // Truncated to an int: a 100 px item with extraSpace 0 gets an interval of 118.
        return (int) (childWidth * 1.1818182f +extraSpace);
    }

    @Override
    protected void prepareLayout() {}

    @Override
    protected void transformItem(View view, float offset) {
        // The offset is relative to the centred slot, so offset + offsetX is the item's left edge,
        // which computeScale compares with the centred left edge.
        int position = (int) offset;
        float scale = computeScale(position + offsetX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * 根据View距中心的距离计算缩放比例
     * @param position
     * @return
     */
    private float computeScale(int position) {
        // The scale grows linearly as the left edge nears the centred one: 1 at a full item width
        // or more, ZOOM_RATIO at distance 0. A 100 px item 50 px away gets 1 + 0.3636 / 100 * 50 ≈
        // 1.18.
        int screenCenter = (getAvailableWidth() - childWidth) / 2 ;
        int distance =  Math.abs(position - screenCenter);
        distance = childWidth - distance > 0 ? childWidth - distance : 0;
        float scale = 1 + (ZOOM_RATIO - 1) / childWidth * distance;
        return scale;
    }

}
