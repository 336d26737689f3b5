/*
 * Feeds a BaseAdapter list with the check's per-rule results. The constructor takes the item list
 * from the CheckResult, and getView inflates or reuses a row and fills its title and result. A
 * rule passes only when its value is exactly 1, and that same test picks both the result text and
 * its colour.
 */
package com.cymezo.ErcunIDPhoto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymezo.ErcunIDPhoto.R;
import com.cymezo.ErcunIDPhoto.domain.CheckResult;
import com.cymezo.ErcunIDPhoto.domain.Spec;

import java.util.Collections;
import java.util.List;

/** The check's face and pose rules of the spec, one row each with 通过 or 不通过. */
public class DetectionInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<CheckResult.Item> items;

    public DetectionInfoAdapter(Context context, Spec spec, CheckResult result) {
        this.context = context;
        // A missing result list becomes an empty list, so getCount gives 0 instead of failing. The
        // spec argument is not kept.
        this.items = result.getSpec_result() == null ? Collections.<CheckResult.Item>emptyList() : result.getSpec_result();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CheckResult.Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, which works only because every text and colour is set
        // again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_detection_info, parent, false);
        CheckResult.Item item = items.get(position);
        // A null value fails, as does any value other than 1; e.g. 0 or 2 show 不通过 in #ff4e72,
        // while 1 shows 通过 in black.
        boolean pass = item.getValue() != null && item.getValue() == 1;
        ((TextView) view.findViewById(R.id.title)).setText(item.getKey());
        TextView result = view.findViewById(R.id.result);
        result.setText(pass ? "通过" : "不通过");
        result.setTextColor(Color.parseColor(pass ? "#000000" : "#ff4e72"));
        return view;
    }
}
