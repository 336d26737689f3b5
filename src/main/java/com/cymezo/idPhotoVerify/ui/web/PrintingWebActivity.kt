/*
 * Hosts a web page for placing and paying for print orders, and passes data both ways between the
 * page and the app. The companion's entry points first make sure a token is configured. They then
 * fill a configured URL template with an auth header, the list of available payment methods and,
 * for a print page, a JSON description of the photos. The page calls back through a JavaScript
 * object named "payment" to create orders, start payments or reopen the order list. Results go
 * back to the page through __onAppMessage. Payment outcomes arrive through the PayCallbackHolder
 * callback, which is set in onCreate and cleared in onDestroy.
 */
package com.cymezo.idPhotoVerify.ui.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.PrintRequest
import com.cymezo.idPhotoVerify.model.http.PrintResponse
import com.cymezo.idPhotoVerify.model.http.WechatPayParams
import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.cymezo.idPhotoVerify.util.ImageUrlUtil
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.disposables.Disposable

class PrintingWebActivity : WebInfoActivity() {
    companion object {
        private const val ORIGIN = "origin"
        private const val FORMAL = "formal"
        /**
         * Holds the configuration request started by checkAndStart, so that onDestroy of an open
         * page can dispose it.
         */
        private var disposable: Disposable? = null

        /**
         * The print requests travel under the "print request" extra, which onCreate reads back
         * into printRequests.
         */
        private fun start(context: Context, url: String, printRequest: ArrayList<PrintRequest>? = null) {
            LogUtil.log(url)
            with(Intent(context, PrintingWebActivity::class.java).putExtra("url", url)) {
                if (printRequest != null) {
                    putExtra("print request", printRequest)
                }
                context.startActivity(this)
            }
        }

        fun toList(context: Context) {
            checkAndStart {
                start(context, GlobalConfig.config.webInfo.printList.format(
                        token(),
                        payment()
                ))
            }
        }

        /**
         * A null isMarriage fails the == true test, so it selects the ordinary print template. The
         * template takes four arguments, and the last one is always empty here.
         */
        fun toPrinting(context: Context, list: List<PrintResponse>, printRequest: ArrayList<PrintRequest>, isMarriage: Boolean? = false) {
            checkAndStart {
                val url = if (isMarriage == true) {
                    GlobalConfig.config.webInfo.marriagePrintInfo
                } else {
                    GlobalConfig.config.webInfo.printInfo
                }
                LogUtil.log(url)
                start(context, url.format(
                        token(),
                        payment(),
                        createJson(list),
                        ""
                ), printRequest)
            }
        }

        private fun token(): String {
            val token = GlobalConfig.config.token
            val secret = GlobalConfig.config.tokenSecret
            val header = "Bearer $token:$secret"
            return header
        }

        /**
         * Always starts with "alipay" and adds "wechat" only when that app is installed, giving
         * for example "alipay,wechat".
         */
        private fun payment(): String {
            val result = mutableListOf<String>()
            result.add("alipay")
            if (App.wxApi.isWXAppInstalled) {
                result.add("wechat")
            }
            return result.joinToString(",")
        }

        /**
         * Element 0 becomes the "origin" entry and element 1, if present, the "formal" entry, so a
         * one-element list yields formal = null. An empty list or a null imageUrl throws.
         */
        private fun createJson(list: List<PrintResponse>): String {
            list.forEach {
                it.imageUrl?.let {
                    ImageUrlUtil.normalize(it)
                }
            }
            val formal = if (list.size > 1) mapOf("imageUrl" to list[1].imageUrl!!, "serialNumber" to FORMAL) else null
            val result = mapOf(
                    ORIGIN to mapOf("imageUrl" to list[0].imageUrl!!, "serialNumber" to ORIGIN),
                    FORMAL to formal
            )
            return App.component.gson.toJson(result)
        }

        /**
         * With no token, the configuration is fetched first and the action runs only after it has
         * been applied. On failure the action never runs, an error toast is shown and the
         * configuration is marked as not configured.
         */
        private fun checkAndStart(action: () -> Unit) {
            if (GlobalConfig.config.token == null) {
                disposable = App.component.apiService.configurations
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .subscribe({ configs ->
                            GlobalConfig.config.applyConfigurations(configs)
                            action()
                        }, { e ->
                            ToastUtil.showError(e)
                            GlobalConfig.config.isConfigured = false
                        })
            } else {
                action()
            }
        }
    }

    /**
     * Index 0 is used for the origin photo and index 1 for the formal photo, matching the serial
     * numbers in createJson.
     */
    private var printRequests: ArrayList<PrintRequest>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page receives true only for a cancelled payment. Failure and success both send
        // false.
        PayCallbackHolder.setCallback { payResult ->
            when (payResult) {
                PayResult.Cancelled -> {
                    onResult(true)
                }
                PayResult.Failed,
                PayResult.Success -> {
                    onResult(false)
                }
            }
        }

        printRequests = intent.getParcelableArrayListExtra<PrintRequest>("print request")
    }

    private fun onResult(result: Boolean) {
        // The pay callback may arrive off the main thread, and the WebView may only be driven from
        // the UI thread.
        runOnUiThread {
            findViewById<WebView>(R.id.webView).loadUrl("javascript:__onAppMessage({type:'payResult',value:$result})")
        }
    }

    private fun uploadImage(imageKey: String) {
        findViewById<WebView>(R.id.webView).loadUrl("javascript:__onAppMessage({type:'uploadImage',value:'$imageKey'})")
    }

    private fun openOrderList() = toList(this)

    /**
     * WebView calls JavaScript-interface methods on a background thread, so opening the list is
     * posted to the UI thread.
     */
    @JavascriptInterface
    fun moreOrder() {
        runOnUiThread {
            openOrderList()
        }
    }

    @JavascriptInterface
    fun askAliRequest(orderStr: String) {
        PayCallbackHolder.payAli(orderStr, this)
    }

    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String) {
        val params = WechatPayParams(GlobalConfig.config.wechatAppId,
                noncestr,
                partnerid,
                prepayid,
                sign,
                timestamp)
        PayCallbackHolder.payWechat(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the shared pay callback so that later results do not reach a destroyed
        // activity.
        PayCallbackHolder.setCallback(null)
        disposable?.dispose()
    }

    /**
     * Set by upload as soon as an order request starts, whether or not the request succeeds.
     */
    private var orderCreated = false

    /**
     * Back first walks the page's history. After an order has been attempted it opens the order
     * screen instead of simply closing.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else if (orderCreated) {
            startActivity(Intent(this, GlobalConfig.huaweiOrderActivity)
                    .putExtra("scroll", false)
                    .putExtra("from orders", true)
            )
        } else {
            super.onBackPressed()
        }
    }

    @JavascriptInterface
    fun requestImage(name: String, phone: String) {
        printRequest = printRequests!![0]
        if (printRequest == null) {
            return
        }
        val list = name.split("-leqi-")
        printRequest!!.run {
            consigneeName = list[0]
            consigneePhone = phone
            printNumber = list[1].toInt()
        }
        upload(printRequest!!)
    }

    @JavascriptInterface
    fun requestImage(json: String) {
        LogUtil.log(json)
        val map = gson.fromJson(json, JsonObject::class.java)
        printRequest = when (map.get("serialNumber").asString) {
            ORIGIN -> {
                printRequests!![0]
            }

            FORMAL -> {
                printRequests!![1]
            }

            else -> null
        }
        if (printRequest == null) {
            return
        }
        printRequest!!.run {
            consigneeName = map.get("name").asString
            consigneePhone = map.get("phone").asString
            printNumber = map.get("printNumber").asInt
        }
        upload(printRequest!!)
    }

    /**
     * The request most recently chosen by either requestImage overload.
     */
    private var printRequest: PrintRequest? = null

    /**
     * Shows a loading dialog while the order is created, then hands the returned imageKey to the
     * page as an uploadImage message.
     */
    private fun upload(request: PrintRequest) {
        orderCreated = true
        disposables.add(apiService.createOrder(request)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { showLoadingDialog() }
                .doOnTerminate { hideLoading() }
                .subscribe({
                    uploadImage(it.imageKey!!)
                }, {
                    ToastUtil.showError(it)
                }))
    }

    override fun openWithWebView(): Boolean {
        return true
    }

    override fun doBeforeLoad() {
        findViewById<WebView>(R.id.webView).settings.apply {
            // Marks the page's requests as coming from the app, for example "<default agent>
            // app/leqiApp/formal".
            userAgentString = "$userAgentString app/leqiApp/$FORMAL"
        }
        // Exposes this activity to page scripts as window.payment. It is done before loading so
        // that the page's scripts can find it.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "payment")
    }
}
