/*
 * Holds one process-wide payment-result callback and starts WeChat or Alipay payments.
 * PaymentActivity sets the callback in initEvent and clears it in onDestroy; setting a new one
 * replaces the old. The Alipay result is computed here off the main thread and then passed to the
 * callback.
 */
package com.cymezo.idPhotoVerify.ui.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.TenpayParams
import com.cymezo.idPhotoVerify.model.http.WechatPayParams
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.Observable

// 支付结果回调：微信由 WXPayActivity 回传，支付宝由 PayTask 的返回码得出
object PayCallbackHolder {

    private var mCallback: ((PayResult) -> Unit)? = null

    val callback: ((PayResult) -> Unit)? get() = mCallback

    fun setCallback(callback: ((PayResult) -> Unit)?) {
        mCallback = callback
    }

    fun clear() = setCallback(null)

    fun pay(params: TenpayParams, api: IWXAPI) {
        api.sendReq(PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            packageValue = params.packageValue
            nonceStr = params.noncestr
            // The params timestamp is converted to the string PayReq takes; payWechat passes its
            // timestamp as is.
            timeStamp = params.timestamp.toString()
            sign = params.sign
        })
    }

    fun payWechat(params: WechatPayParams) {
        App.wxApi.sendReq(PayReq().apply {
            appId = params.appId
            partnerId = params.partnerid
            prepayId = params.prepayid
            // payWechat always uses the fixed "Sign=WXPay" package, while pay takes it from the
            // server params.
            packageValue = "Sign=WXPay"
            nonceStr = params.noncestr
            timeStamp = params.timestamp
            sign = params.sign
        })
    }

    fun payAli(orderStr: String, activity: Activity) {
        // payV2 blocks until the Alipay flow ends, so it runs on the scheduler from
        // applySchedulers. A missing resultStatus becomes "0", and PayCode's checks decide the
        // outcome.
        Observable.fromCallable { PayCode(PayTask(activity).payV2(orderStr, true)["resultStatus"] ?: "0") }
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    // The callback is read at delivery time, so a result that arrives after
                    // clear() is dropped. An exception in payV2 goes to the error handler and is
                    // reported as Failed.
                    callback?.invoke(when {
                        it.isCodeThree() -> PayResult.Success
                        it.isCodeOne() -> PayResult.Cancelled
                        else -> PayResult.Failed
                    })
                }, { callback?.invoke(PayResult.Failed) })
    }
}
