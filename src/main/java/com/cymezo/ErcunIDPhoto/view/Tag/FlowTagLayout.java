/*
 * Lays children out left to right, wrapping to a new row whenever the next child, margins
 * included, would pass the available width. reloadData inflates one tag view per string in lists
 * and wires each tag's text to report its index; onMeasure and onLayout then apply the same
 * wrapping rule to size and place them. Every child's layout params are cast to
 * MarginLayoutParams, which generateLayoutParams and reloadData supply.
 */
package com.cymezo.ErcunIDPhoto.view.Tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;

import java.util.List;

public class FlowTagLayout extends ViewGroup {
    private static final String TAG = FlowTagLayout.class.getSimpleName();
    /**
     * Tag strings; these must be set before reloadData, which reads their size.
     */
    private List<String> lists;
    private ListAdapter mAdapter;
    private LayoutInflater inflater;
    private OnTagClickListener mOnTagClickListener;

    public FlowTagLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }


    public void setLists(List<String> lists) {
        this.lists = lists;
    }

    public List<String> getLists() {
        return lists;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int lineWidth = 0;
        int lineHeight = 0;
        int widthAllNeed = 0;//测量中实际需要的宽度。
        int heightAllNeed = 0;//测量中实际需要的高度。（计算中一直统计总高度的）
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            MarginLayoutParams mLayoutParams = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = childWidth + mLayoutParams.leftMargin + mLayoutParams.rightMargin;
            int cHeight = childHeight + mLayoutParams.topMargin + mLayoutParams.bottomMargin;
            //换行了
            if (lineWidth + cWidth > widthSize) {
                // On a wrap, the finished row's width is folded into the widest-row total and the
                // wrapping child's own height is added to the total height.
                widthAllNeed = Math.max(widthAllNeed, Math.max(lineWidth, cWidth));
                heightAllNeed = heightAllNeed + cHeight;
                lineWidth = cWidth;
                lineHeight = cHeight;
            } else {
                lineWidth += cWidth;
                lineHeight = Math.max(lineHeight, cHeight);
            }
            // The last child closes the open row, adding its width and height to the totals.
            if (i == cCount - 1) {
                widthAllNeed = Math.max(lineWidth, widthAllNeed);
                heightAllNeed += lineHeight;
            }

            // EXACTLY takes the parent's size and any other mode uses the totals; because this
            // runs inside the loop, the size from super.onMeasure stands when there are no
            // children.
            int realWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : widthAllNeed;
            int realHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : heightAllNeed;
            setMeasuredDimension(realWidth, realHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childTop = 0;
        int childNum = getChildCount();
        int width = getWidth();
        for (int i = 0; i < childNum; i++) {
            View childView = getChildAt(i);
            int childwidth = childView.getMeasuredWidth();
            int childheight = childView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams mLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
            //一直累加寬度，超过行宽就换下一行
            if (childLeft + mLayoutParams.leftMargin + childwidth + mLayoutParams.rightMargin > width) {
                childLeft = 0;
                childTop += mLayoutParams.topMargin + childheight + mLayoutParams.bottomMargin;
            }
            childView.layout(childLeft + mLayoutParams.leftMargin, childTop + mLayoutParams.topMargin, childLeft + mLayoutParams.leftMargin + childwidth, childTop + mLayoutParams.topMargin + childheight);
            childLeft += mLayoutParams.leftMargin + childwidth + mLayoutParams.rightMargin;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives children inflated from XML margin-aware params, which the casts in onMeasure and
        // onLayout require.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void reloadData() {
        removeAllViews();
        for (int i = 0; i < lists.size(); i++) {
            View view = inflater.inflate(R.layout.item_tag, this, false);
            TextView tagText = (TextView) view.findViewById(R.id.tag_text);
            tagText.setText(lists.get(i));
            // These explicit params replace the ones the inflated item had, so margins set on the
            // item_tag root are discarded and every tag starts with zero margins.
            addView(view, new MarginLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)));
            // Click handlers are attached only here, so setOnTagClickListener must be called
            // before reloadData for the tags to respond.
            if (mOnTagClickListener != null) {
                final int index = i;
                tagText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnTagClickListener.onItemClick(FlowTagLayout.this, index);
                    }
                });
            }
        }
        invalidate();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }
}
