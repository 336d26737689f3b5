/*
 * Writes to Android's Log under one tag and shows toasts on the application's context, so callers
 * need no Context of their own. Every toast method leads to showToast(message, duration), the only
 * one that builds a Toast; the forms without a duration use the short one.
 */
package com.cymezo.ErcunIDPhoto.util;

import android.util.Log;
import android.widget.Toast;

import com.cymezo.idPhotoVerify.App;

/** Logs, and toasts on the app's context (the screens of the older version call it without a Context). */
public class LogUtil {
    private static final String TAG = "ErcunIDPhoto";

    /**
     * String.valueOf logs a null message as the text "null".
     */
    public static void log(Object message) { Log.d(TAG, String.valueOf(message)); }

    public static void debug(String message) { log(message); }

    public static void error(String message) { Log.e(TAG, String.valueOf(message)); }

    public static void showToast(String message) { showToast(message, Toast.LENGTH_SHORT); }

    public static void showToast(String message, int duration) {
        // Toasts must be made on a thread with a Looper, normally the main thread, so callers on
        // other threads must post to it first.
        Toast.makeText(App.getInstance(), message, duration).show();
    }

    public static void toast(String message) { showToast(message); }

    public static void toast(String message, int duration) { showToast(message, duration); }

    public static void show(String message) { showToast(message); }

    public static void showMessage(String message) { showToast(message); }

    public static void showMessage(String message, int duration) { showToast(message, duration); }

    public static void showError(String message) { showToast(message); }

    public static void showWarning(String message) { showToast(message); }
}
