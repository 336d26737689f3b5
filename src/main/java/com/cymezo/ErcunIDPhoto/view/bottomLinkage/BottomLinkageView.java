/*
 * A three-column region picker shown in a focusable popup, with every region loaded once from the
 * raw regions JSON when the popup is built. Picking a province fills the city column and clears
 * the district column; picking a city fills the district column. Each pick rebuilds the address
 * text and reports it through onAddressSelected. The complete button reports the same text through
 * onClickComplete and does not close the popup itself.
 */
package com.cymezo.ErcunIDPhoto.view.bottomLinkage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.cymezo.ErcunIDPhoto.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The region picker of the print order: province, city and district side by side in a popup at the bottom; each
 * pick reports the address so far, "完成" the address picked.
 */
public class BottomLinkageView extends PopupWindow {

    public interface OnConfirmClickListener {
        void onAddressSelected(String address);

        void onClickComplete(String address);
    }

    /**
     * Maps each province to an object of its cities, and each city to an array of district names;
     * the lookups below rely on that nesting.
     */
    private final JSONObject regions;
    private final ListView provinceList;
    private final ListView cityList;
    private final ListView districtList;
    private OnConfirmClickListener listener;
    private String province = "";
    private String city = "";
    private String district = "";

    public BottomLinkageView(Context context) {
        // The final true makes the popup focusable, so it takes key input such as Back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_bottom_linkage, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // OrderedField keeps the file's key order, so provinces and cities are listed in that
        // order rather than in hash order.
        regions = JSON.parseObject(read(context), Feature.OrderedField);
        View root = getContentView();
        provinceList = root.findViewById(R.id.bottom_linkage_province);
        cityList = root.findViewById(R.id.bottom_linkage_city);
        districtList = root.findViewById(R.id.bottom_linkage_district);
        // Only provinces show at first; the other two columns stay empty until a pick fills them.
        show(provinceList, new ArrayList<>(regions.keySet()));
        provinceList.setOnItemClickListener((parent, view, position, id) -> {
            province = (String) parent.getItemAtPosition(position);
            // A new province clears city and district so the address never mixes regions: after "P
            // C D", picking province Q gives just "Q".
            city = "";
            district = "";
            show(cityList, new ArrayList<>(regions.getJSONObject(province).keySet()));
            // An empty list clears the previous province's districts from the column.
            show(districtList, new ArrayList<String>());
            selected();
        });
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            city = (String) parent.getItemAtPosition(position);
            district = "";
            // Assumes each city maps to an array of district names.
            show(districtList, regions.getJSONObject(province).getJSONArray(city).toJavaList(String.class));
            selected();
        });
        districtList.setOnItemClickListener((parent, view, position, id) -> {
            district = (String) parent.getItemAtPosition(position);
            selected();
        });
        // Reports whatever has been picked so far: possibly only a province, or an empty string if
        // nothing was picked.
        root.findViewById(R.id.bottom_linkage_complete).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickComplete(address());
            }
        });
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    private void selected() {
        if (listener != null) {
            listener.onAddressSelected(address());
        }
    }

    private String address() {
        // Joins with single spaces and trims the ends, so a province alone gives "P" rather than
        // "P" followed by two spaces.
        return (province + " " + city + " " + district).trim();
    }

    private static void show(ListView list, List<String> items) {
        // Each call swaps in a new adapter rather than updating the old one.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, items));
    }

    private static String read(Context context) {
        // A resource that can't be read becomes an IllegalStateException, so building the popup
        // fails rather than showing an empty picker.
        try (InputStream in = context.getResources().openRawResource(R.raw.regions)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
