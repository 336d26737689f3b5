package com.cymezo.ErcunIDPhoto.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;

/**
 * Counts kept in the app's preferences: how often the upload tip was turned away; the service phone number.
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
}
