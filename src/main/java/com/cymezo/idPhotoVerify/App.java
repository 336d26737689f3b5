/*
 * Application entry point that builds the dependency graph once at process start and publishes it,
 * with the WeChat API handle, the disk executor and the IO scheduler, through static fields that
 * the rest of the app reads. onCreate fills these fields in a fixed order, because the executor
 * and the QQ client are both drawn from the component built just before them. The static getters
 * return null until onCreate has run.
 */
package com.cymezo.idPhotoVerify;


import android.app.Application;
import android.graphics.Typeface;

import com.cymezo.idPhotoVerify.di.AppComponent;
import com.cymezo.idPhotoVerify.di.DaggerAppComponent;
import com.cymezo.idPhotoVerify.di.module.AppModule;
import com.cymezo.idPhotoVerify.di.module.ServiceModule;
import com.cymezo.idPhotoVerify.http.ApiService;
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.concurrent.Executor;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;

public class App extends Application {
    public static App instance;
    public static AppComponent component;
    public static IWXAPI wxApi;
    public static AppExecutors executor;
    private static Scheduler ioScheduler;

    public Tencent tencent;
    public Typeface typeface;

    public static App getInstance() {
        return instance;
    }

    public static App instance() {
        return instance;
    }

    public static AppComponent getComponent() {
        return component;
    }

    public static AppComponent component() {
        return component;
    }

    public static Scheduler getIoScheduler() {
        return ioScheduler;
    }

    public ApiService api() {
        return component.apiService();
    }

    public OkHttpClient getOkHttpClient() {
        return component.okHttpClient();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .networkModule(new ServiceModule())
                .build();

        // GlobalConfig.config must already hold a BaseConfig here, since reading the WeChat app id
        // from a null config throws NullPointerException.
        String wechatAppId = GlobalConfig.config.getWechatAppId();
        wxApi = WXAPIFactory.createWXAPI(this, wechatAppId, false);
        wxApi.registerApp(wechatAppId);

        executor = new AppExecutors(component.executorService());
        ioScheduler = Schedulers.io();
        typeface = Typeface.DEFAULT;
        tencent = component.tencent();
        // Copies the stored user id into the config, so requests built afterwards carry it in the
        // User-Key header that ServiceModule adds.
        GlobalConfig.config.setUserKey(SharedPreferenceHelper.INSTANCE.getUserId());
    }

    public static class AppExecutors {
        private final Executor diskIO;

        AppExecutors(Executor diskIO) {
            this.diskIO = diskIO;
        }

        public Executor diskIO() {
            return diskIO;
        }
    }
}
