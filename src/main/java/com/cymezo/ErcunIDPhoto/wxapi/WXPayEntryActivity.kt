package com.cymezo.ErcunIDPhoto.wxapi

import android.content.Intent
import com.cymezo.idPhotoVerify.ui.wechat.WXPayActivity
import com.tencent.mm.opensdk.modelbase.BaseResp

// 微信支付结果回调页（微信固定调起 <applicationId>.wxapi.WXPayEntryActivity）
class WXPayEntryActivity : WXPayActivity() {
    // The older version's payment screens (activity.ComposingPaymentActivity, PaymentActivity) wait for the pay
    // result as the broadcast "wechat_payment_action" with its "code".
    override fun onResp(baseResp: BaseResp) {
        if (baseResp.type == 5) {
            sendBroadcast(Intent("wechat_payment_action").setPackage(packageName).putExtra("code", baseResp.errCode))
        }
        super.onResp(baseResp)
    }
}
