/*
 * Base for WeChat SDK callback screens. Each launch intent and each new intent goes to
 * App.wxApi.handleIntent with this activity as handler. Login auth responses are forwarded to
 * LoginUtil.listener, and the screen finishes after any response.
 */
package com.cymezo.idPhotoVerify.ui.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

// 微信回调页的基类：<applicationId>.wxapi 下的回调页继承它
abstract class WXActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent current for a reused instance before handling the new intent.
        setIntent(intent)
        App.wxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        if (baseResp is SendAuth.Resp) {
            // errCode 0 means success; a null errStr on failure becomes a default message.
            // Non-auth responses just finish.
            if (baseResp.errCode == 0) LoginUtil.listener?.LoginCode(baseResp.code)
            else LoginUtil.listener?.loginFail(baseResp.errStr ?: "登录失败")
        }
        finish()
    }
}
