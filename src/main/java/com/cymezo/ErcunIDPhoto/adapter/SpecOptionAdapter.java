/*
 * Shows a spec's requirement texts with a collapse switch. expand and collapse flip the expanded
 * flag and notify the list, and getCount then caps the rows or shows them all. getOptionCount
 * always gives the full total, whichever state the adapter is in.
 */
package com.cymezo.ErcunIDPhoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.domain.Spec;

import java.util.ArrayList;
import java.util.List;

/** A spec's photo requirements: the first five rows while collapsed, all of them expanded. */
public class SpecOptionAdapter extends BaseAdapter {
    private static final int COLLAPSED_ROWS = 5;

    private final Context context;
    private final List<String> options;
    private boolean expanded;

    public SpecOptionAdapter(Context context, Spec spec) {
        this.context = context;
        // A null option list becomes an empty one, so both counts give 0.
        this.options = spec.getOptions() == null ? new ArrayList<String>() : spec.getOptions();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        // Notifying makes the list ask getCount again, which is how the extra rows appear.
        notifyDataSetChanged();
    }

    public void collapse() {
        expanded = false;
        notifyDataSetChanged();
    }

    public int getOptionCount() {
        return options.size();
    }

    @Override
    public int getCount() {
        // With 8 options, collapsed shows min(5, 8) = 5 rows and expanded shows 8. With 3 options,
        // both states show 3.
        return expanded ? options.size() : Math.min(COLLAPSED_ROWS, options.size());
    }

    @Override
    public String getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes the row layout's root view is a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_spec_option, parent, false));
        view.setText(options.get(position));
        return view;
    }
}
