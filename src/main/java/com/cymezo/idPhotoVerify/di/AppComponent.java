/*
 * Component interface that hands out the shared objects (Gson, OkHttpClient, the two Retrofit
 * services, the Tencent client and the executor) and injects activities and fragments. The default
 * methods are alternative names that forward to the abstract accessors.
 */
package com.cymezo.idPhotoVerify.di;

import com.google.gson.Gson;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.http.HttpService;
import com.cymezo.idPhotoVerify.ui.base.BaseActivity;
import com.cymezo.idPhotoVerify.ui.base.BaseFragment;
import com.tencent.tauth.Tencent;

import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;

public interface AppComponent {
    Gson gson();

    OkHttpClient okHttpClient();

    ApiService apiService();

    HttpService apiClient();

    Tencent tencent();

    ExecutorService executorService();

    void inject(BaseActivity baseActivity);

    void injectFragment(BaseFragment baseFragment);

    default ApiService api() {
        return apiService();
    }

    default OkHttpClient okHttp() {
        return okHttpClient();
    }

    default Gson getGson() {
        return gson();
    }

    default ApiService getApiService() {
        return apiService();
    }

    /**
     * Lets callers write inject(fragment); the parameter type selects this overload over
     * inject(BaseActivity).
     */
    default void inject(BaseFragment baseFragment) {
        injectFragment(baseFragment);
    }
}
