// Stand-in for the Umeng share SDK (U-Share, com.umeng.umsdk:share-core): the real SDK is not
// served by the registries reachable here. An image from a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
