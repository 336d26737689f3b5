/*
 * Hosts the "mine" page view and connects it to the account manager and to login.
 * onActivityCreated binds the SelfView to the activity and registers this fragment as account
 * listener. onResume refetches account info when GlobalConfig's refreshRequired flag is set, then
 * redraws. goToLogin opens LoginDialog, whose WeChat option registers this fragment with LoginUtil
 * and sends an auth request. The code later reaches LoginCode through WXActivity, and onInfoLoaded
 * redraws with the loaded info.
 */
package com.cymezo.idPhotoVerify.ui.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.ui.base.BaseFragment
import com.cymezo.idPhotoVerify.util.AccountManager
import com.cymezo.idPhotoVerify.util.LoginUtil
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.view.dialog.LoginDialog

// “我的”页面
class SelfFragment : BaseFragment(), LoginUtil.LoginResultListener, AccountManager.RechargeListener {
    /**
     * Set in onCreateView; every method that touches it must run after the view is created.
     */
    private lateinit var selfView: SelfView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            SelfView(inflater.context).also { selfView = it }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        selfView.set(baseActivity, this)
        baseActivity.accountManagerRef.get().registerListener(this, this)
    }

    override fun onResume() {
        super.onResume()
        // PaymentActivity sets this flag after a successful top-up; it is not cleared in this
        // method.
        if (GlobalConfig.config.refreshRequired) {
            baseActivity.accountManagerRef.get().getInfo()
        }
        // Runs on every resume, with or without a refetch, showing whatever info is currently
        // held.
        selfView.setInfo()
    }

    fun goToLogin() {
        LoginDialog(baseActivity).apply {
            onWechat = {
                LoginUtil.setLoginResultListener(this@SelfFragment)
                LoginUtil.sendAuthRequest(App.wxApi)
            }
            createDialog()
        }.show()
    }

    /**
     * Receives the WeChat authorization code that WXActivity gets on success.
     */
    override fun LoginCode(code: String) {
        baseActivity.accountManagerRef.get().createWechatConnection(code)
    }

    override fun loginFail(msg: String) {
        ToastUtil.show(msg)
    }

    /**
     * Reached from LoginUtil.qqLogin with the QQ openid and access token.
     */
    override fun loginOK(platform: String, openid: String, token: String) {
        baseActivity.accountManagerRef.get().createConnection(openid, token)
    }

    override fun onInfoLoaded(type: Int, info: Info?) {
        selfView.setInfo()
    }

    override fun onError(e: Throwable) {
        ToastUtil.showError(e)
    }

    override fun onLoginSuccess(result: LoginResult) {}

    override fun onInfoFailed() {}

    override fun onLogoutSuccess() {}

    override fun onCancelled() {}

    override fun onLoginFailed() {}
}
