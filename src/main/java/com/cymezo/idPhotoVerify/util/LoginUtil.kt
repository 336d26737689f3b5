/*
 * Holds one shared login listener and starts WeChat or QQ logins that report to it. Callers must
 * set the listener before starting. The WeChat path only sends a request; the code arrives later
 * through WXActivity calling LoginCode. QQ completion calls loginOK with the openid and token,
 * while an error or cancel calls loginFail. The aliases forward to the same few methods.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject

object LoginUtil {

    interface LoginResultListener {
        fun LoginCode(code: String)

        fun loginFail(msg: String)

        fun loginOK(platform: String, openid: String, token: String)
    }

    /**
     * Only one listener is kept; each setter replaces it and nothing here clears it.
     */
    var listener: LoginResultListener? = null

    fun setLoginResultListener(listener: LoginResultListener) {
        this.listener = listener
    }

    fun startLogin(listener: LoginResultListener) = setLoginResultListener(listener)

    fun sendAuthRequest(api: IWXAPI) {
        api.sendReq(SendAuth.Req().apply {
            // Requests user-info scope; state is returned by WeChat with the response.
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    fun wechatLogin(api: IWXAPI) = sendAuthRequest(api)

    fun loginWechat(api: IWXAPI) = sendAuthRequest(api)

    fun qqLogin(activity: Activity, tencent: Tencent) {
        tencent.login(activity, "all", object : IUiListener {
            override fun onComplete(response: Any?) {
                // The cast throws if the response is not a JSONObject; optString gives an empty
                // string for a missing key.
                val json = response as JSONObject
                listener?.loginOK("qq", json.optString("openid"), json.optString("access_token"))
            }

            override fun onError(error: UiError) {
                // QQ error and cancel both end in loginFail, so listeners cannot tell them apart.
                listener?.loginFail(error.errorMessage)
            }

            override fun onCancel() {
                listener?.loginFail("取消登录")
            }
        })
    }

    fun loginQQ(activity: Activity, tencent: Tencent) = qqLogin(activity, tencent)
}
