// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): the real SDK is not served by the
// registries reachable here. There is never a QQ session; sign-in answers an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available", null));
        return -1;
    }

    public void logout(Context context) {
    }
}
