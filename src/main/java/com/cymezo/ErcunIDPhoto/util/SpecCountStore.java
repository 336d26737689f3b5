package com.cymezo.ErcunIDPhoto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts kept in the app's preferences: how often the upload tip was turned away; the service phone number; the
 * payment state of orders paid on this device; the print order's last contact;
 * the share and comment discounts and whether the backend shows them; the spec search history.
 */
public class SpecCountStore {
    private static final String COUNT = "tip_count";

    private final SharedPreferences preferences;

    public SpecCountStore(Context context) {
        preferences = context.getSharedPreferences("spec_count", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return preferences.getInt(COUNT, 0);
    }

    public void updateCount() {
        preferences.edit().putInt(COUNT, getCount() + 1).apply();
    }

    /** The service phone number the app stored at start. */
    public String getServicePhone() {
        return SharedPreferenceHelper.INSTANCE.getPhoneNumber();
    }

    /** Notes that an order's payment has started. */
    public void markPaying(String orderId) {
        preferences.edit().putString("pay_state_" + orderId, "paying").apply();
    }

    /** Notes that the backend confirmed an order's payment. */
    public void markPaid(String orderId) {
        preferences.edit().putString("pay_state_" + orderId, "paid").apply();
    }

    /** The last contact of a print order: name, phone and address. */
    public Map<String, String> load() {
        Map<String, String> contact = new HashMap<>();
        for (String key : new String[]{"name", "phone", "address"}) {
            contact.put(key, preferences.getString("contact_" + key, ""));
        }
        return contact;
    }

    public void save(String name, String phone, String address) {
        preferences.edit().putString("contact_name", name).putString("contact_phone", phone)
                .putString("contact_address", address).apply();
    }

    public void markOrderUsed(String orderId) {
        preferences.edit().putBoolean("order_used_" + orderId, true).apply();
    }

    /** Whether the share and comment discounts show (1) or not (0), as the backend said last. */
    public int getControlStatus() {
        return preferences.getInt("control_status", 0);
    }

    public void setControlStatus(int status) {
        preferences.edit().putInt("control_status", status).apply();
    }

    public boolean isCommented() {
        return preferences.getBoolean("commented", false);
    }

    public void setCommented(boolean commented) {
        preferences.edit().putBoolean("commented", commented).apply();
    }

    public boolean isShared(String orderId) {
        return preferences.getBoolean("shared_" + orderId, false);
    }

    public void setShared(String orderId, boolean shared) {
        preferences.edit().putBoolean("shared_" + orderId, shared).apply();
    }

    /** The spec search history, newest first; null before the first search. */
    public List<String> getCacheWords() {
        String words = preferences.getString("cache_words", null);
        return words == null ? null : JSON.parseArray(words, String.class);
    }

    public void saveCacheWords(List<String> words) {
        preferences.edit().putString("cache_words", JSON.toJSONString(words)).apply();
    }

    /** Whether the preview's guide cover still shows (until the user closes it once). */
    public boolean isCoverShowing() {
        return preferences.getBoolean("cover_showing", true);
    }

    public void setCoverShowing(boolean showing) {
        preferences.edit().putBoolean("cover_showing", showing).apply();
    }

    /** How often a spec's preview was shown since the last tip. */
    public Integer getCount(String specId) {
        return preferences.getInt("preview_count_" + specId, 0);
    }

    public void addCount(String specId) {
        preferences.edit().putInt("preview_count_" + specId, getCount(specId) + 1).apply();
    }

    public void resetCount(String specId) {
        preferences.edit().putInt("preview_count_" + specId, 0).apply();
    }
}
