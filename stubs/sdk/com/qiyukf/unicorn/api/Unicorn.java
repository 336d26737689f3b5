// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn:unicorn): the real SDK is not
// served by the registries reachable here. Without it there is no chat service to open.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {

    public static void initSdk() {
    }

    /** No chat screen exists without the SDK, so this starts nothing. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }
}
