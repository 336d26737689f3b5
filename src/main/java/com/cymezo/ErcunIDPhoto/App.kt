package com.cymezo.ErcunIDPhoto

import android.net.Uri
import android.util.Log
import com.cymezo.ErcunIDPhoto.main.MainActivity
import com.cymezo.idPhotoVerify.GlobalConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.imagepipeline.producers.Consumer
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher.HttpUrlConnectionNetworkFetchState
import com.facebook.imagepipeline.producers.ProducerContext
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.common.SocializeConstants
import java.io.InputStream
import java.net.URLEncoder

class App : com.cymezo.idPhotoVerify.App() {
    override fun onCreate() {
        // 全局配置
        GlobalConfig
            .withConfig(AppConfig())
            .withMainClass(MainActivity::class.java)
            .withOrderListSelectActivity(MainActivity::class.java)
        super.onCreate()
        // The older version's screens show pictures with Universal Image Loader (its Application set it up), from their
        // image hosts, or from the backend stand-in on this machine (the setting idphoto.backend.url).
        ImageLoader.getInstance().init(ImageLoaderConfiguration.Builder(this).imageDownloader(object : BaseImageDownloader(this) {
            override fun getStreamFromNetwork(imageUri: String, extra: Any?): InputStream =
                super.getStreamFromNetwork(imageHost(imageUri), extra)
        }).build())
        // Fresco views and caches (GifView, AboutusActivity, the check details) need it before any of them is used; with
        // Fresco's Java memory and decoders (its native library is a device's), the older image hosts as above.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setNetworkFetcher(object : HttpUrlConnectionNetworkFetcher() {
                override fun createFetchState(consumer: Consumer<EncodedImage>, context: ProducerContext) =
                    object : HttpUrlConnectionNetworkFetchState(consumer, context) {
                        override fun getUri(): Uri = Uri.parse(imageHost(super.getUri().toString()))
                    }
            }).experiment().setNativeCodeDisabled(true).build())
        // Their share keys too (set by that Application as well).
        PlatformConfig.setWeixin(GlobalConfig.config.wechatAppId, "YOUR_WECHAT_APP_SECRET")
        SocializeConstants.APPKEY = GlobalConfig.config.umengAppKey
        com.cymezo.idPhotoVerify.util.LogUtil.log(GlobalConfig.config.wechatSecret.toString())
        Log.i("wtf", (GlobalConfig.config.wechatSecret.toString()))
        if(GlobalConfig.config.wechatSecret.lowercase().contains("vivo")){
            GlobalConfig.config.privacyUrl = "http://www.privacy-pages.example/uniPrivacy/privacy.html?product_name==二寸证件照制作&Co_full_name=示例公司"
        }
        else{
            GlobalConfig.config.privacyUrl = "http://www.privacy-pages.example/uniPrivacy/privacy.html?product_name=" + URLEncoder.encode("二寸证件照制作") + "&Co_full_name=" + getString(R.string.Co_full_name)
        }
    }

    private fun imageHost(uri: String) = System.getProperty("idphoto.backend.url")
        ?.let { Regex("^http://(images|two\\.service|two\\.shop)\\.example/").replaceFirst(uri, it) } ?: uri
}
