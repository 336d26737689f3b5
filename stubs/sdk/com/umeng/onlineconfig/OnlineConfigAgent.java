// Stand-in for Umeng's online parameters (OnlineConfigAgent): the values come from Umeng's servers, which no
// registry serves and this host can't reach; no value is known, so every key answers "" (as the SDK does for an
// unknown key; the app's own defaults apply).
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
