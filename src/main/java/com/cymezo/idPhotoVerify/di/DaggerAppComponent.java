/*
 * Wires the app's object graph by hand in the Dagger style. initialize chains providers from the
 * two modules so that Context feeds the cache, the cache feeds an OkHttpClient, and Gson plus that
 * client feed a Retrofit for ApiService. A second client and Retrofit feed HttpService and then
 * AccountManager. Each provider is wrapped in DoubleCheck, so each type is created once per
 * component on first use. Builder requires an AppModule and supplies a default ServiceModule.
 */
package com.cymezo.idPhotoVerify.di;

import android.content.Context;

import com.google.gson.Gson;
import com.cymezo.idPhotoVerify.di.module.ApiClientFactory;
import com.cymezo.idPhotoVerify.di.module.ApiServiceModule;
import com.cymezo.idPhotoVerify.di.module.AppModule;
import com.cymezo.idPhotoVerify.di.module.CacheFactory;
import com.cymezo.idPhotoVerify.di.module.ClientModule;
import com.cymezo.idPhotoVerify.di.module.ContextModule;
import com.cymezo.idPhotoVerify.di.module.ExecutorModule;
import com.cymezo.idPhotoVerify.di.module.GsonModule;
import com.cymezo.idPhotoVerify.di.module.OkHttpClientModule;
import com.cymezo.idPhotoVerify.di.module.RepositoryModule;
import com.cymezo.idPhotoVerify.di.module.RetrofitFactory;
import com.cymezo.idPhotoVerify.di.module.ServiceModule;
import com.cymezo.idPhotoVerify.di.module.TencentModule;
import com.cymezo.idPhotoVerify.di.module.VerifyRetrofitFactory;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.http.HttpService;
import com.cymezo.idPhotoVerify.ui.base.BaseActivity;
import com.cymezo.idPhotoVerify.ui.base.BaseActivityMembersInjector;
import com.cymezo.idPhotoVerify.ui.base.BaseFragment;
import com.cymezo.idPhotoVerify.util.AccountManager;
import com.tencent.tauth.Tencent;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> contextProvider;

    private Provider<Cache> cacheProvider;

    private Provider<Gson> gsonProvider;

    private Provider<Retrofit> retrofitProvider;

    private Provider<OkHttpClient> okHttpClientProvider;

    private Provider<ApiService> apiServiceProvider;

    /**
     * A second OkHttpClient, built from context, cache and Gson, used only by the verify Retrofit
     * chain.
     */
    private Provider<OkHttpClient> clientProvider;

    private Provider<Retrofit> verifyRetrofitProvider;

    private Provider<HttpService> apiClientProvider;

    private Provider<AccountManager> repositoryProvider;

    private Provider<Tencent> tencentProvider;

    private Provider<ExecutorService> executorProvider;

    private DaggerAppComponent(AppModule appModuleParam, ServiceModule serviceModuleParam) {
        initialize(appModuleParam, serviceModuleParam);
    }

    public static com.cymezo.idPhotoVerify.di.DaggerAppComponent.Builder builder() {
        return new com.cymezo.idPhotoVerify.di.DaggerAppComponent.Builder();
    }

    /**
     * The order matters because each provider is built from ones assigned above it. Moving the
     * retrofitProvider line above gsonProvider, for example, would pass a null provider in.
     */
    private void initialize(final AppModule appModuleParam, final ServiceModule serviceModuleParam) {
        this.contextProvider = DoubleCheck.provider(ContextModule.provideContext(appModuleParam));
        this.cacheProvider = DoubleCheck.provider(CacheFactory.provideCache(serviceModuleParam, contextProvider));
        this.gsonProvider = DoubleCheck.provider(GsonModule.provideGson(serviceModuleParam));
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientModule.provideOkHttpClient(serviceModuleParam, cacheProvider));
        this.retrofitProvider = DoubleCheck.provider(RetrofitFactory.provideRetrofit(serviceModuleParam, gsonProvider, okHttpClientProvider));
        this.apiServiceProvider = DoubleCheck.provider(ApiServiceModule.provideApiService(serviceModuleParam, retrofitProvider));
        this.clientProvider = DoubleCheck.provider(ClientModule.provideClient(serviceModuleParam, contextProvider, cacheProvider, gsonProvider));
        this.verifyRetrofitProvider = DoubleCheck.provider(VerifyRetrofitFactory.provideVerifyRetrofit(serviceModuleParam, gsonProvider, clientProvider));
        // HttpService is created from the verify Retrofit, not the one behind ApiService.
        this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.provideApiClient(serviceModuleParam, verifyRetrofitProvider));
        this.repositoryProvider = DoubleCheck.provider(RepositoryModule.provideRepository(serviceModuleParam, apiClientProvider));
        this.tencentProvider = DoubleCheck.provider(TencentModule.provideTencent(serviceModuleParam, contextProvider));
        this.executorProvider = DoubleCheck.provider(ExecutorModule.provideExecutor(serviceModuleParam));
    }

    @Override
    public Gson gson() {
        return gsonProvider.get();
    }

    @Override
    public OkHttpClient okHttpClient() {
        return okHttpClientProvider.get();
    }

    @Override
    public ApiService apiService() {
        return apiServiceProvider.get();
    }

    @Override
    public HttpService apiClient() {
        return apiClientProvider.get();
    }

    @Override
    public Tencent tencent() {
        return tencentProvider.get();
    }

    @Override
    public ExecutorService executorService() {
        return executorProvider.get();
    }

    @Override
    public void inject(BaseActivity baseActivity) {
        injectActivity(baseActivity);
    }

    @Override
    public void injectFragment(BaseFragment baseFragment) {

    }

    /**
     * AccountManager is handed over as a Lazy, so the verify client, Retrofit, HttpService and
     * repository are only built when the activity first calls get. The other three values are
     * resolved immediately.
     */
    private BaseActivity injectActivity(BaseActivity instance) {
        BaseActivityMembersInjector.injectAppData(instance, apiServiceProvider.get());
        BaseActivityMembersInjector.injectHttpBridge(instance, apiClientProvider.get());
        BaseActivityMembersInjector.injectGson(instance, gsonProvider.get());
        BaseActivityMembersInjector.injectAccountManager(instance, DoubleCheck.lazy(repositoryProvider));
        return instance;
    }

    /**
     * Collects the two modules; build turns them into the component.
     */
    public static final class Builder {
        private AppModule appModule;

        private ServiceModule networkModule;

        private Builder() {
        }

        public com.cymezo.idPhotoVerify.di.DaggerAppComponent.Builder appModule(AppModule appModule) {
            // Preconditions.checkNotNull throws NullPointerException for a null module.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public com.cymezo.idPhotoVerify.di.DaggerAppComponent.Builder networkModule(
                ServiceModule networkModule) {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException if appModule was never set, while a missing
            // ServiceModule is replaced with a default instance.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (networkModule == null) {
                this.networkModule = new ServiceModule();
            }
            return new com.cymezo.idPhotoVerify.di.DaggerAppComponent(appModule, networkModule);
        }
    }
}
