// Stand-in for Umeng's common SDK start-up (com.umeng.umsdk:common): the served SDK's bytecode fails
// the JVM's verifier on this host and reports to Umeng's own servers.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
