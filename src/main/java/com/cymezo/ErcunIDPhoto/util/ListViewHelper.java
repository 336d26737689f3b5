/*
 * Makes a ListView as tall as its rows plus the dividers between them, so it shows every row
 * without scrolling inside another scrolling view. It also turns HttpTools' network check into an
 * online flag.
 */
package com.cymezo.ErcunIDPhoto.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cymezo.idPhotoVerify.http.HttpTools;

/** A ListView inside a scrolling page, made as tall as all its rows; and whether the device is online. */
public class ListViewHelper {
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        // Each row is measured up to the screen's width rather than the list's own, with no height
        // limit, so it reports its full height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 150 + 2 * 2 =
        // 154 px, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static boolean isNetworkAvailable(Context context) {
        return !HttpTools.INSTANCE.networkUnavailable();
    }
}
