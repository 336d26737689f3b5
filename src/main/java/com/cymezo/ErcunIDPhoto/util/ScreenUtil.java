package com.cymezo.ErcunIDPhoto.util;

import android.content.Context;

/** dp to pixels on the given context's screen. */
public class ScreenUtil {
    private final float density;

    public ScreenUtil(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
