/*
 * Callback for a tag tap, given the layout and the tag's list index.
 */
package com.cymezo.ErcunIDPhoto.view.Tag;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, int position);
}
