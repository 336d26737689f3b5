/*
 * Hosts a web page in a WebView and exposes this activity to the page's scripts as the object
 * "android", so the page can start WeChat login, WeChat payment, image sharing and poster saving.
 * Login and payment results arrive through listeners registered in onCreate and go back to the
 * page by loading "javascript:androidCallBack..." URLs on the UI thread. The payment callback is
 * held in PayCallbackHolder from onCreate until onDestroy clears it. Images are fetched off the
 * page call before sharing or saving, and a saved file is checked on disk before success is shown.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.cymezo.idPhotoVerify.util.AppUtils
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.PackageUtils
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File

class PhotoWebActivity : WebInfoActivity(), LoginUtil.LoginResultListener {

    override fun doBeforeLoad() {
        // The appended marker becomes part of the user agent that the page's scripts can read.
        findViewById<WebView>(R.id.webView).settings.userAgentString += " app/leqiApp/ex/formal"
        // Only methods marked @JavascriptInterface are callable from the page; they run on the
        // WebView's background thread, which is why the results below are sent back through
        // runOnUiThread.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    @JavascriptInterface
    fun loginWx() {
        Log.i("123", "androidCallBack.startLogin")
        if (App.wxApi.isWXAppInstalled) {
            startLogin()
        } else {
            ToastUtil.showToast(R.string.wechat_not_installed)
        }
    }


    @JavascriptInterface
    fun askWechatRequest(
        noncestr: String, partnerid: String, prepayid: String, timestamp: String
        , sign: String, appid: String, packageValue: String
    ) {
        Log.i("123", "androidCallBack.askWechatRequest" + noncestr + ":" + partnerid + prepayid + sign + appid + packageValue)

        // timestamp arrives as text and is parsed here; a non-numeric value, or one above
        // 2147483647, throws NumberFormatException.
        val tenpayParams = TenpayParams(appid, noncestr, packageValue, partnerid, prepayid, sign, timestamp.toInt())
        PayCallbackHolder.pay(tenpayParams, App.wxApi)
    }



    @JavascriptInterface
    fun shareToWx(index: Int, url: String, content: String) {
        // The bitmap is loaded inside fromCallable so the fetch runs through the IO transformer; a
        // failed load reaches the empty error consumer, and the page gets no reply.
        Observable.fromCallable { ImageLoader.loadBitmap(url) }
            .compose(RxSchedulers.IO.transformer())
            .subscribe(Consumer {
                shareImg(index, it, content)
            }, Consumer { })
    }

    @JavascriptInterface
    fun savePoster(url: String) {
        fetchDialogImage(url)
    }

    @JavascriptInterface
    fun backNative() {
        onBackPressed()
    }

    fun posterCallBack(result: Boolean) {

    }

    private fun startLogin() {
        App.wxApi.registerApp(GlobalConfig.config.wechatAppId)
        LoginUtil.sendAuthRequest(App.wxApi)
    }

    private fun onResult(result: Boolean) {
        val jsFun = "javascript:androidCallBack.wxPayCallBack({type:'payResult',value:" + result + "})"
        runOnUiThread {
            Log.i("123", jsFun)
            findViewById<WebView>(R.id.webView).loadUrl(jsFun)
        }
    }

    fun fetchDialogImage(url: String) {
        Observable.fromCallable { ImageLoader.loadBitmap(url) }
            .compose(RxSchedulers.IO.transformer())
            .subscribe(Consumer {
                check(it)
            }, Consumer { })
    }

    private fun check(bitmapToSave: Bitmap) {
        // The first callback saves to the shared Pictures directory, and the other two save to the
        // app's private files directory, so a poster is written in every case the helper reports.
        permissionHelper.requestPermission(1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, {
            saveToPath(bitmapToSave, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + File.separator)
        }, {
            saveToPath(bitmapToSave, filesDir.path)
        }, {
            saveToPath(bitmapToSave, filesDir.path)
        }, null)
    }

    private fun saveToPath(bitmap: Bitmap, path: String) {
        // saveBitmap returns the written file name, and a null or empty name counts as failure;
        // otherwise checkFile confirms the file is on disk before reporting success.
        val file = File(AppUtils.newCameraFilePath(path))
        val fileName = BitmapUtil.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG)

        if (fileName.isNullOrEmpty()) {
            ToastUtil.showToast("保存失败")
            posterCallBack(false)
        } else {
            checkFile(fileName)
        }
    }

    fun loginSuccessCallBack(code: String) {
        // The code is placed inside a single-quoted JavaScript string, so it runs as
        // androidCallBack.loginSuccessCallBack('<code>').
        val jsFun = "javascript:androidCallBack.loginSuccessCallBack('" + code + "')"
        runOnUiThread {
            findViewById<WebView>(R.id.webView).loadUrl(jsFun)
        }
    }

    private fun checkFile(path: String) {
        val saveFile = File(path)
        if (saveFile.exists()) {
            ToastUtil.showToast("保存成功")
            posterCallBack(true)
        } else {
            ToastUtil.showToast("保存失败")
            posterCallBack(false)
        }
    }

    fun loginFailCallBack(msg: String) {
        val jsFun = "javascript:androidCallBack.loginFailCallBack('" + msg + "')"
        runOnUiThread {
            findViewById<WebView>(R.id.webView).loadUrl(jsFun)
        }
    }

    fun shareImg(index: Int, bmp: Bitmap, content: String) {
        App.wxApi.registerApp(GlobalConfig.config.wechatAppId)

        val data = App.wxApi
        // A 100 by 100 copy is compressed to PNG bytes for the thumbnail, while the full bitmap is
        // passed as the shared image.
        val thumbImg = BitmapUtil.scaleBitmap(100, 100, bmp)

        PackageUtils.shareImage(data, bmp,
                content, AppUtils.compressToBytes(thumbImg, Bitmap.CompressFormat.PNG), index)
    }

    /**
     * LoginUtil delivers the outcome of the request sent in startLogin here, and it is forwarded
     * to the page.
     */
    override fun LoginCode(code: String) {
        loginSuccessCallBack(code)
    }

    override fun loginFail(msg: String) {
        loginFailCallBack(msg)
    }

    override fun loginOK(platform: String, openid: String, token: String) {
    }

    override fun webViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Every navigation returns true, so the WebView never loads a URL on its own. For
             * example, with the page on host a.example, a link to b.example opens in an external
             * app, a link to a.example loads here, and "tel:" links go to the dialer.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    dialPhone(url)
                    return true
                }
                // 其他站点不在带原生接口的 WebView 中打开，交给外部浏览器
                if (Uri.parse(url).host != Uri.parse(view.url ?: "").host) {
                    // If no app can handle the URL, the exception is swallowed and the link does
                    // nothing.
                    try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (e: ActivityNotFoundException) { }
                    return true
                }
                view.loadUrl(url)
                return true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each PayResult is mapped to a boolean for onResult; any value other than the three
        // listed sends nothing to the page.
        PayCallbackHolder.setCallback {
            if (it == PayResult.Cancelled) {
                onResult(true)
            } else if (it == PayResult.Failed || it == PayResult.Success) {
                onResult(false)
            }
        }

        LoginUtil.setLoginResultListener(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // This removes the callback set in onCreate, which captures this activity.
        PayCallbackHolder.clear()
    }
}
