package com.cymezo.ErcunIDPhoto

import android.util.Log
import com.cymezo.ErcunIDPhoto.main.MainActivity
import com.cymezo.idPhotoVerify.GlobalConfig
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
            override fun getStreamFromNetwork(imageUri: String, extra: Any?): InputStream = super.getStreamFromNetwork(
                System.getProperty("idphoto.backend.url")
                    ?.let { Regex("^http://(images|two\\.service|two\\.shop)\\.example/").replaceFirst(imageUri, it) }
                    ?: imageUri, extra)
        }).build())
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
}
