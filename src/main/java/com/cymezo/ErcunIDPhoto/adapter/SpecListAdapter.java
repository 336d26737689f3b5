/*
 * Adapts a list of specs for a BaseAdapter list. The list passed in is kept and read directly for
 * counts and items, and each row shows the spec's name and both of its sizes.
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

import java.util.List;

/** The search results: one row per spec, its name and its pixel and paper sizes. */
public class SpecListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Spec> specs;

    public SpecListAdapter(Context context, List<Spec> specs) {
        this.context = context;
        // The list is not copied, so changes made to it by the caller appear after
        // notifyDataSetChanged. A null list would make getCount throw.
        this.specs = specs;
    }

    @Override
    public int getCount() {
        return specs.size();
    }

    @Override
    public Spec getItem(int position) {
        return specs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps nothing stale, since both of its texts are set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_spec_list, parent, false);
        Spec spec = specs.get(position);
        ((TextView) view.findViewById(R.id.spec_item_name)).setText(spec.getName());
        ((TextView) view.findViewById(R.id.spec_item_size)).setText(spec.getWidth_px() + "×" + spec.getHeight_px()
                + "px  " + spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm");
        return view;
    }
}
