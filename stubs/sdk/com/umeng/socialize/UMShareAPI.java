// Stand-in for the Umeng share SDK (U-Share, com.umeng.umsdk:share-core): the real SDK is not
// served by the registries reachable here. Entry point; nothing to set up.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }
}
