// Stand-in for Umeng analytics (com.umeng.umsdk:common): the served SDK's bytecode fails the JVM's
// verifier on this host and reports to Umeng's own servers. Events are counted on this device only.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MobclickAgent {
    public enum PageMode { LEGACY_AUTO }

    private static final Map<String, Integer> EVENTS = new ConcurrentHashMap<>();

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.merge(eventId, 1, Integer::sum);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        onEvent(context, eventId);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
