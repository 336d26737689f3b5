/*
 * Caches the app's Resources and package name in static fields. Both stay null until init runs,
 * and each init call replaces them.
 */
package com.qiyukf.unicorn.context;

import android.content.Context;
import android.content.res.Resources;

public class UnicornContext {
    private static Resources resources;
    private static String packageName;

    public static void init(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }
}
