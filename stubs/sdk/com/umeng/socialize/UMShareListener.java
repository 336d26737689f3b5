// Stand-in for the Umeng share SDK (U-Share, com.umeng.umsdk:share-core): the real SDK is not
// served by the registries reachable here. Callback for share results.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
