/*
 * Turns WeChat SDK responses into PayResult values for the callback held in PayCallbackHolder. A
 * response of type 5 is mapped by its error code and closes the activity. Any other type reports
 * Failed and is then passed to the parent handler.
 */
package com.cymezo.idPhotoVerify.ui.wechat

import com.cymezo.idPhotoVerify.ui.pay.PayCallbackHolder
import com.cymezo.idPhotoVerify.ui.pay.PayResult
import com.tencent.mm.opensdk.modelbase.BaseResp

abstract class WXPayActivity : WXActivity() {

    override fun onResp(baseResp: BaseResp) {
        if (baseResp.type == 5) {
            handleResult(baseResp.errCode)
            finish()
        } else {
            PayCallbackHolder.callback?.invoke(PayResult.Failed)
            super.onResp(baseResp)
        }
    }

    private fun handleResult(errCode: Int) {
        when (errCode) {
            -2 -> PayCallbackHolder.callback?.invoke(PayResult.Cancelled)
            0 -> PayCallbackHolder.callback?.invoke(PayResult.Success)
            else -> PayCallbackHolder.callback?.invoke(PayResult.Failed)
        }
    }
}
