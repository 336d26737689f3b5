/*
 * Lays out equal-sized items on a horizontal line centred on the current item, driven by a single
 * float scrollOffset. An item at adapter position p sits at signedInterval(p) - scrollOffset from
 * the centred slot (offsetX, offsetY), so it is centred when scrollOffset equals
 * signedInterval(p). onLayoutChildren measures item 0 once to fix the item size and centring
 * offsets, then clamps the offset and calls fillLayout. scrollHorizontallyBy shifts the attached
 * children and calls fillLayout again, which recycles items outside the bounds and attaches nearby
 * ones. Subclasses supply the spacing, a preparation step and a per-item transform that runs after
 * every placement.
 */
package com.cymezo.ErcunIDPhoto.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义Item 布局的管理器
 */

public abstract class CustomLayoutManager extends RecyclerView.LayoutManager {

    /**
     * 当前滚动偏移的距离
     */
    protected float scrollOffset;
    /**
     * Item宽高
     */
    protected int childWidth;
    /**
     * Width and height come from item 0's decorated measurement on the first layout and are used
     * for every item.
     */
    protected int childHeight;
    /**
     * Item之间的间距
     */
    protected float itemInterval;

    /**
     * 布局是否反转
     **/
    private boolean reverseLayout;
    /**
     * item居中时距离左侧的偏移量
     */
    protected int offsetX;
    /**
     * item居中时距离顶部的偏移量
     */
    protected int offsetY;
    /**
     * Item是否需要居中
     */
    private boolean autoSelect = true;
    /**
     * 可见Item的个数
     */
    private static int visibleRange = 6;
    /**
     * Static, so all instances share it; fillLayout uses half of it (3) as the window around the
     * current position.
     */
    protected Context context;


    /**
     * 默认反转布局
     *
     * @param context
     */
    public CustomLayoutManager(Context context) {
        // With only a context the layout is reversed, which puts higher positions at larger,
        // rightward offsets.
        this(context, true);
    }

    public CustomLayoutManager(Context context, boolean reverseLayout) {
        this.context = context;
        this.reverseLayout = reverseLayout;
    }

    /**
     * 实现抽象方法,正确的放置每个子View的位置.
     *
     * @param recycler
     * @param state
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items every view goes to scrap and the offset returns to 0.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }
        //初始化时调用
        if (getChildCount() == 0) {
            //初始化Item的宽高(防止重复初始化)
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);
            // The first item's decorated size drives the centring offsets below: with 1080 px
            // available and a 400 px wide item, offsetX = (1080 - 400) / 2 = 340.
            childWidth = getDecoratedMeasuredWidth(scrap);
            childHeight = getDecoratedMeasuredHeight(scrap);
            //x轴偏移距离，居中状态下的 第一个View 距离 左边的距离
            offsetX = (getAvailableWidth() - childWidth) / 2;
            //y轴偏移距离，居中状态下的 第一个View距离 上边的距离
            offsetY = (getAvailableHeight() - childHeight) / 2;
            // Read after childWidth is set, because a subclass may derive the interval from the
            // measured width.
            this.itemInterval = getItemInterval(); //初始化itemInterval
            prepareLayout(); //初始化的一些准备工作
            // 回收用于测量的Item
            detachAndScrapView(scrap, recycler);
        }
        // Every layout pass rebuilds from scratch: all views are scrapped, the offset is pulled
        // back into range (the item count may have shrunk), and fillLayout attaches what is
        // visible.
        detachAndScrapAttachedViews(recycler);
        clampOffset();
        fillLayout(recycler, state);
    }

    /**
     * Gives the scrollOffset at which a position is centred: with interval 118, position 3 maps to
     * 354 when reversed and to -354 otherwise.
     */
    private float signedInterval(int position) {
        if (reverseLayout) {
            return position * itemInterval;
        } else {
            return position * -itemInterval;
        }
    }

    @Override
    public View findViewByPosition(int position) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return null;
        }
        // Guesses the child index from the first child's adapter position and checks it; if the
        // guess misses, the superclass search is used.
        int firstPosition = getPosition(getChildAt(0));
        int viewPosition = position - firstPosition;
        if (viewPosition >= 0 && viewPosition < childCount) {
            final View child = getChildAt(viewPosition);
            if (getPosition(child) == position) {
                return child;
            }
        }
        return super.findViewByPosition(position);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * 更换Adapter时移除所有View并重置偏移
     *
     * @param oldAdapter
     * @param newAdapter
     */
    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Dropping every view makes the next onLayoutChildren see no children, so item 0 is
        // measured again.
        removeAllViews();
        scrollOffset = 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * 应该是generateDefaultLayoutParams方法
     *
     * @return
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 滚动到指定位置
     *
     * @param position
     */
    @Override
    public void scrollToPosition(int position) {
        Log.d("position", "position=" + position);
        // Example: position 2 with interval 118 gives an offset of 236, or -236 when not reversed.
        scrollOffset = signedInterval(position);
        requestLayout();
    }

    /**
     * 判断移动方向
     *
     * @param recyclerView
     * @param state
     * @param position
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Scrolls by exactly one interval toward the target, whatever its distance. Reversed with
        // interval 118, a later position scrolls by 118 and an earlier one by -118; when not
        // reversed the signs swap, and an equal position does nothing.
        int expectRight = (int) signedInterval(1);
        Log.d("manager", "interval=" + itemInterval + "---mDecoratedChildWidth=" + childWidth);
        if (position > getCurrentPosition()) {
            Log.d("manager", "右滑");
            recyclerView.smoothScrollBy(expectRight, 0);
        } else if (position < getCurrentPosition()) {
            Log.d("manager", "左滑");
            recyclerView.smoothScrollBy(-expectRight, 0);
        }
    }

    /**
     * 这个方法主要是想知道 快要到的item的坐标 在 左侧还是右侧
     * @param targetPosition
     * @return
     */
    public PointF computeScrollVector(int targetPosition) {
        if (getChildCount() == 0) {
            return null;
        }
        final int firstChildPos = getPosition(getChildAt(0));
        // Parsed as (targetPosition < firstChildPos) == reverseLayout: when reversed, a target
        // before the first child gives -1 and any other gives 1; when not reversed the signs flip.
        final int direction = targetPosition < firstChildPos == reverseLayout ? -1 : 1;
        return new PointF(direction / getScaleFactor(), 0);
    }

    /**
     * autoSelect为true时返回当前的滚动偏移,
     * 否则返回当前位置的索引
     */
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (!autoSelect) {
            // Index mode mirrors the index when not reversed: 10 items at current position 2
            // report 10 - 2 - 1 = 7.
            return reverseLayout ? getCurrentPosition() : getItemCount() - getCurrentPosition() - 1;
        }
        // When not reversed computeMaxOffset() is 0, so an offset of -236 reports 236, the
        // distance from position 0.
        return reverseLayout ? (int) scrollOffset : (int) (computeMaxOffset() - scrollOffset);
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (!autoSelect) {
            return 1;
        }
        // The extent is just under one interval: 10 items with interval 118 give a range of 1062
        // and an extent of 106.
        return (int) (computeMaxOffset() / getItemCount());
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        if (!autoSelect) {
            return getItemCount();
        }
        return (int) computeMaxOffset();
    }

    /**
     * 监听滑动的时候执行的代码，对View进行操作
     *
     * @param dx
     * @param recycler
     * @param state
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //位移0、没有子View 当然不移动
        if (dx == 0 || getChildCount() == 0 ) {
            return 0;
        }
        // Clamps the move at either end and returns only what was consumed. With scale 1, offset
        // 100, max 118 and dx 50, willScroll is 150, so dx becomes 18 and the offset ends at 118.
        float willScroll = dx / getScaleFactor() + scrollOffset;
        float minY = computeMinOffset();
        float maxY = computeMaxOffset();
        if (willScroll < minY) {
            //向左滑到头了,不用再动了
            dx = (int) ((minY - scrollOffset) * getScaleFactor());
        } else if (willScroll > maxY) {
            //向右滑到头了,不用再动了
            dx = (int) ((maxY - scrollOffset) * getScaleFactor());
        }

        float realDx = dx / getScaleFactor();

        scrollOffset += realDx;
        // Shifts each attached child from its current left edge by the consumed distance rather
        // than recomputing its place from its position.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            //使用 动画旋转item并进行位移
            float offset = getItemOffset(child) - realDx;
            layoutItem(child, offset);
        }
        // Runs after the shift so that views which left the bounds are recycled and newly
        // reachable positions are attached.
        fillLayout(recycler, state);
        return dx;
    }

    /**
     * 移动子View
     *
     * @param recycler
     * @param state
     */
    private void fillLayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing is placed during pre-layout.
        if (state.isPreLayout()) {
            return;
        }
        // Walks backward because removing a child shifts the indexes of the children after it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View scrap = getChildAt(i);
            int position = getPosition(scrap);
            float distanceToCenter = signedInterval(position) - scrollOffset;
            if (isOutOfRange(distanceToCenter)) {
                removeAndRecycleView(scrap, recycler);
            }
        }
        // The candidate window runs from current - 3 up to current + 2, because right is
        // exclusive; for current 5 that is positions 2 to 7, clipped to 0 and to the item count.
        int buffer = visibleRange / 2;
        int left = getCurrentPosition() - buffer;
        int right = getCurrentPosition() + buffer;
        if (left < 0) left = 0;
        if (right > getItemCount()) right = getItemCount();
        for (int i = left; i < right; i++) {
            float distanceToCenter = signedInterval(i) - scrollOffset;
            // Only in-bounds positions with no attached view are added; transforms left over from
            // earlier reuse are reset before layoutItem applies the new one.
            if (!isOutOfRange(distanceToCenter) && findViewByPosition(i) == null) {
                View scrap = recycler.getViewForPosition(i);
                measureChildWithMargins(scrap, 0, 0);
                addView(scrap);
                resetViewTransform(scrap);
                layoutItem(scrap, signedInterval(i) - scrollOffset);
            }
        }
    }

    private boolean isOutOfRange(float position) {
        // Offsets are relative to the centred slot: right bound = available width - offsetX; left
        // bound = -childWidth - getPaddingLeft() - offsetX.
        return position > getRightBound() || position < getLeftBound();
    }

    /**
     * Keeps scrollOffset within [computeMinOffset(), computeMaxOffset()].
     */
    private void clampOffset() {
        if (scrollOffset < computeMinOffset()) {
            scrollOffset = computeMinOffset();
        }
        if (scrollOffset > computeMaxOffset()) {
            scrollOffset = computeMaxOffset();
        }
    }

    private void resetViewTransform(View scrap) {
        //让回收后复用的view恢复到最初状态
        scrap.setRotation(0);
        scrap.setRotationY(0);
        scrap.setRotationX(0);
        scrap.setAlpha(1f);
    }


    /**
     * The range of scrollOffset: 10 items with interval 118 give 0..1062 when reversed and
     * -1062..0 otherwise.
     */
    private float computeMaxOffset() {
        return reverseLayout ? (getItemCount() - 1) * itemInterval : 0;
    }

    private float computeMinOffset() {
        return reverseLayout ? 0 : -(getItemCount() - 1) * itemInterval;
    }
    /**
     * Places the child offset pixels right of the centred slot, shifted by getVerticalOffset, then
     * hands the same float offset to transformItem.
     */
    private void layoutItem(View child, float offset){
        int pixelOffsetX = toPixelOffset(offset);
        int pixelOffsetY = getVerticalOffset(offset);
        int l = offsetX + pixelOffsetX;
        int t = offsetY + pixelOffsetY;
        int r = offsetX + pixelOffsetX + childWidth;
        int b = offsetY + pixelOffsetY + childHeight;
        layoutDecorated(child,l,t,r,b);
        transformItem(child,offset);
    }

    /**
     * Truncates the float offset to whole pixels; together with getVerticalOffset and
     * getScaleFactor it forms a hook that subclasses may override.
     */
    protected int toPixelOffset(float offset) {
        return  (int) offset;
    }
    //view上下滑动的距离
    protected int getVerticalOffset(float offset) {
        return 0;
    }

    protected int getAvailableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    protected int getAvailableHeight() {
        return  getHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Bounds are offsets relative to the centred slot. With 1080 px available, offsetX 340 and a
     * 400 px item, an item is out of range above 740 or below -740 minus the left padding.
     */
    protected float getRightBound() {
        return  getAvailableWidth() - offsetX ;
    }

    protected float getLeftBound() {
        return  -childWidth - getPaddingLeft() - offsetX ;
    }

    /**
     * The inverse of layoutItem's horizontal placement under the default toPixelOffset: the
     * child's left edge minus offsetX.
     */
    protected float getItemOffset(View child) {
        return  child.getLeft() - offsetX ;
    }

    /**
     * The ratio of scroll pixels to offset units; scrollHorizontallyBy divides dx by it, and
     * computeScrollVector and getSnapDistance also use it.
     */
    protected float getScaleFactor(){
        return 1f;
    }
    /**
     * 当前索引
     */
    public int getCurrentPosition() {
        //移动到索引的设定方式
        return Math.round(Math.abs(scrollOffset) / itemInterval);
    }


    /**
     * getCurrentPosition rounds |scrollOffset| / itemInterval; this method returns the pixels
     * needed to centre that position exactly. Offset 170 with interval 118 gives position 1 and a
     * target of 118 when reversed, so the result is -52.
     */
    public int getSnapDistance(){
        int currentPosition = getCurrentPosition();
        int fixedOrientation = reverseLayout ? 1 : -1;
        float targetOffset = fixedOrientation * currentPosition * itemInterval;
        return (int) ((targetOffset-scrollOffset) * getScaleFactor());
    }

    /**
     * 是否自动修正
     */
    public void setAutoSelect(boolean autoSelect) {
        // In this class the flag only switches the scrollbar metrics between pixel offsets and
        // item indexes.
        this.autoSelect = autoSelect;
    }

    public boolean isAutoSelect() {
        return autoSelect;
    }

    /**
     * Called with the float offset from the centred slot after each placement.
     */
    protected abstract void transformItem(View child, float offset);
    /**
     * Called on the first layout after item 0 is measured; the result is the offset distance
     * between neighbouring items.
     */
    protected abstract float getItemInterval();
    /**
     * Runs right after the interval is set, before the measuring view is scrapped.
     */
    protected abstract void prepareLayout();
}
