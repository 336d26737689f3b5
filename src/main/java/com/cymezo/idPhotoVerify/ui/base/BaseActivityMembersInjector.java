/*
 * Copies supplied dependencies into the fields of a BaseActivity. It holds four providers given at
 * construction. injectMembers draws a value from the first three and assigns them directly. The
 * account manager is instead wrapped in a DoubleCheck lazy, so its provider is asked only on the
 * first get() and that value is then reused. Each static inject method sets one field and can be
 * called on its own.
 */
package com.cymezo.idPhotoVerify.ui.base;

import com.google.gson.Gson;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.http.HttpService;
import com.cymezo.idPhotoVerify.util.AccountManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class BaseActivityMembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<ApiService> httpApiProvider;
    private final Provider<HttpService> httpBridgeProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<AccountManager> appDataProvider;

    /**
     * Providers are stored as given; no value is drawn from them until injectMembers runs.
     */
    public BaseActivityMembersInjector(Provider<ApiService> httpApiProvider, Provider<HttpService> httpBridgeProvider, Provider<Gson> gsonProvider, Provider<AccountManager> appDataProvider) {
        this.httpApiProvider = httpApiProvider;
        this.httpBridgeProvider = httpBridgeProvider;
        this.gsonProvider = gsonProvider;
        this.appDataProvider = appDataProvider;
    }

    public static MembersInjector<BaseActivity> create(Provider<ApiService> httpApiProvider, Provider<HttpService> httpBridgeProvider, Provider<Gson> gsonProvider, Provider<AccountManager> appDataProvider) {
        return new BaseActivityMembersInjector(httpApiProvider, httpBridgeProvider, gsonProvider, appDataProvider);
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        // The ApiService drawn here is written to the ossService field.
        injectAppData(instance, httpApiProvider.get());
        injectHttpBridge(instance, httpBridgeProvider.get());
        injectGson(instance, gsonProvider.get());
        // DoubleCheck.lazy memoizes, so the AccountManager is created on the first get() call on
        // the activity's field, not during injection.
        injectAccountManager(instance, DoubleCheck.lazy(appDataProvider));
    }

    public static void injectAppData(BaseActivity instance, ApiService httpApi) {
        instance.ossService = httpApi;
    }

    public static void injectHttpBridge(BaseActivity instance, HttpService httpBridge) {
        instance.baseService = httpBridge;
    }

    public static void injectGson(BaseActivity instance, Gson gson) {
        instance.gson = gson;
    }

    public static void injectAccountManager(BaseActivity instance, Lazy<AccountManager> accountManager) {
        instance.accountManager = accountManager;
    }
}
