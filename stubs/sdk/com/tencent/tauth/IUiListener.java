// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the real SDK is not served by the
// registries reachable here. Callback for sign-in results.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
