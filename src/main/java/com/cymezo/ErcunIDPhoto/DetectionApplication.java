/*
 * Sets up process-wide services when the app starts. The constructor registers the WeChat platform
 * keys before onCreate runs. onCreate then stores the application context in a static field,
 * registers with the WeChat API, and configures Fresco with an OkHttp-backed pipeline and a
 * bounded disk cache. It also turns on share debug mode, initializes Universal Image Loader, and
 * initializes Umeng with the build channel last. Other classes reach the context and the WeChat
 * API through the static appContext and wxApi fields, so both are null until onCreate has run.
 */
package com.cymezo.ErcunIDPhoto;

import android.app.Application;
import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.cymezo.ErcunIDPhoto.config.AppPaths;
import com.cymezo.ErcunIDPhoto.util.LogUtil;
import com.cymezo.idPhotoVerify.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.SocializeConstants;

import okhttp3.OkHttpClient;

import java.io.File;

/**
 * Desc: Detection初始化操作
 */
public class DetectionApplication extends Application {
    //全局唯一的Context
    public static Context appContext;

    /**
     * Runs when the Application object is constructed, before onCreate, so the WeChat platform
     * config is already set when UMShareAPI.get is called later.
     */
    public DetectionApplication() {
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static reference that other classes read through getAppContext; it stays null until this
        // line runs.
        appContext = getApplicationContext();
        UMConfigure.setLogEnabled(true);
        initWeChat();
        initFresco();
        Config.DEBUG = true;
        // Called after Config.DEBUG is set so the share API starts with debug mode on.
        UMShareAPI.get(this);
        initImageLoader();
        initUmeng();
    }

    private void initUmeng() {
        SocializeConstants.APPKEY = "YOUR_UMENG_APP_KEY";
        // The channel comes from AppUtils. It is logged through the error-level logger and then
        // passed to UMConfigure.init.
        String channel = AppUtils.INSTANCE.getChannel(this);
        LogUtil.error(channel);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void initFresco() {
        // The disk cache lives in a "cacheFile" folder under AppPaths.basePath. It is capped at
        // 100 MiB (104,857,600 bytes), falling to 50 MiB when disk space is low and 30 MiB when it
        // is very low.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setBaseDirectoryPath(new File(AppPaths.basePath))
                .setBaseDirectoryName("cacheFile")
                .setMaxCacheSize(100 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(50 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(30 * 1024 * 1024)
                .build();
        // Fresco fetches images through a new OkHttpClient, and its main disk cache uses the
        // config built above.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(this, new OkHttpClient())
                .setMainDiskCacheConfig(diskCacheConfig)
                .build();
        Fresco.initialize(this, config);
    }

    private void initWeChat() {
        //微信注册
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Set only in initWeChat, so it is null until onCreate has run.
     */
    public static IWXAPI wxApi;

    //初始化ImageLoader
    private void initImageLoader() {
        // writeDebugLogs turns on Universal Image Loader's verbose logging for the whole process.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }
}
