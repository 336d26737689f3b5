/*
 * Snaps the carousel after a scroll and reports the settled position. It works only with
 * CustomLayoutManager, which gives the remaining snap distance and the current position.
 */
package com.cymezo.ErcunIDPhoto.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/** When a scroll of the carousel ends: centres the nearest photo, and tells its position once it has settled. */
public class PositionScrollListener extends RecyclerView.OnScrollListener {
    public interface OnPositionChangedListener {
        void onPositionChanged(int newPosition);
    }

    private final OnPositionChangedListener listener;

    public PositionScrollListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Acts only when scrolling stops; any other layout manager is ignored.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof CustomLayoutManager)) {
            return;
        }
        CustomLayoutManager layoutManager = (CustomLayoutManager) recyclerView.getLayoutManager();
        int snap = layoutManager.getSnapDistance();
        // The snap scroll also ends in the idle state, so this method runs again, and the listener
        // fires on that pass once the distance is zero.
        if (snap != 0) {
            recyclerView.smoothScrollBy(snap, 0);
        } else {
            // Called with no null check, so the constructor needs a non-null listener.
            listener.onPositionChanged(layoutManager.getCurrentPosition());
        }
    }
}
