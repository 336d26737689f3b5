/*
 * Keeps the account session's server-side user info and reports results to one registered listener
 * and view. Each request is built from HttpService, unwrapped by ResponseMapper and run on the
 * schedulers from RxSchedulers.IO. Linking an account (by code, or by openid and token) first logs
 * in, then on code 200 fetches user info through refreshInfo. Unlinking logs out, then fetches
 * info again. Fetched info is cached in rechargeInfo. The listener and view must be registered
 * before a call for its results to be seen.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.http.HttpService
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Info
import com.cymezo.idPhotoVerify.model.http.LoginRespon
import com.cymezo.idPhotoVerify.model.http.LoginResult
import com.cymezo.idPhotoVerify.model.http.LoginWechatRespon
import com.cymezo.idPhotoVerify.ui.base.MvpView
import io.reactivex.disposables.CompositeDisposable

@Suppress("unused")
class AccountManager constructor(private val networkService: HttpService) {
    /**
     * Overwritten by every successful user-info fetch, whichever method started it; info only
     * reads it.
     */
    var rechargeInfo: Info? = null

    val info: Info? get() = rechargeInfo

    private var currentListener: RechargeListener? = null
    private var view: MvpView? = null

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * True when the stored user id is null or empty.
     */
    private fun isNotConnected(): Boolean {
        val userId = SharedPreferenceHelper.userId
        return userId.isNullOrEmpty()
    }

    /**
     * Clears each slot only if it still holds the same instance, so a screen that unregisters late
     * does not remove a newer registration. The listener and the view are checked separately.
     */
    @Synchronized
    fun unregisterListener(listener: RechargeListener, view: MvpView) {
        if (currentListener == listener) {
            currentListener = null
        }
        if (this.view == view) {
            this.view = null
        }
    }

    /**
     * Replaces any earlier pair, so only the last registered listener and view receive results.
     */
    @Synchronized
    fun registerListener(listener: RechargeListener, view: MvpView) {
        this.currentListener = listener
        this.view = view
    }

    fun register(listener: RechargeListener, view: MvpView) = registerListener(listener, view)

    /**
     * 获取账户信息
     */
    fun getLogoutInfo() {
        networkService.getUserInfo()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    view?.hideLoading()
                    rechargeInfo = it
                    currentListener?.onInfoLoaded(0, it)
                }, {
                    view?.hideLoading()
                    currentListener?.onInfoFailed()
                    currentListener?.onError(it)
                })
    }


    fun setSource(type: Int) = getInfo(type)

    /**
     * The type is passed through unchanged, so getInfo(3) ends in onInfoLoaded(3, info). Failure
     * only calls onError.
     */
    fun getInfo(type: Int = 0) {
        networkService.getUserInfo()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    view?.hideLoading()
                    rechargeInfo = it
                    currentListener?.onInfoLoaded(type, it)
                }, {
                    view?.hideLoading()
                    currentListener?.onError(it)
                })
    }

    /**
     * 创建微信登录
     */
    fun createWechatConnection(code: String) {
        view?.showToast("关联账户中")
        val respon = LoginWechatRespon(code, true)
        networkService.loginWechat(respon)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    // The success path does not hide loading here, because refreshInfo does it
                    // when the info request ends. Any other code is turned into a Throwable
                    // carrying the response error.
                    if (it.code == 200) {
                        refreshInfo(it)
                    } else {
                        view?.hideLoading()
                        currentListener?.onError(Throwable(it.error))
                    }

                }, {
                    view?.hideLoading()
                    currentListener?.onError(it)
                })
    }

    /**
     * 创建登录
     */
    fun createConnection(openid: String, accessToken: String) {
        view?.showToast("关联账户中")
        val respon = LoginRespon(openid, accessToken, true)
        networkService.login(respon)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    // Same branching as the WeChat flow: only code 200 goes on to fetch user info.
                    if (it.code == 200) {

                        refreshInfo(it)
                    } else {
                        view?.hideLoading()
                        currentListener?.onError(Throwable(it.error))
                    }

                }, {
                    view?.hideLoading()
                    currentListener?.onError(it)
                })
    }

    /**
     * 刷新信息
     */
    fun refreshInfo(it: LoginResult) {
        networkService.getUserInfo()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    view?.hideLoading()
                    rechargeInfo = it
                    currentListener?.onInfoLoaded(0, it)
                }, {
                    view?.hideLoading()
                    currentListener?.onLoginFailed()
                    currentListener?.onError(it)
                })
    }

    /**
     * 取消账户关联
     */
    fun cancelConnection(credential: String) {
        view?.showToast("正在取消账户关联")
        networkService.logout()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .subscribe({
                    // Loading is hidden only when the follow-up getInfo ends, and that reports
                    // type 0.
                    getInfo()
                }, {
                    view?.hideLoading()
                    currentListener?.onError(it)
                })
    }

    /**
     * 取消账户关联
     */
    fun cancelConnection() {
        view?.showToast("正在取消账户关联")
        networkService.logout()
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnTerminate {
                    view?.hideLoading()
                }
                .subscribe({
                    getLogoutInfo()
                }, {
                    currentListener?.onError(it)
                })
    }

    /**
     * Of these callbacks, this class calls only onInfoLoaded, onError, onInfoFailed and
     * onLoginFailed.
     */
    interface RechargeListener {

        fun onInfoLoaded(type: Int, info: Info?)

        fun onLoginSuccess(result: LoginResult)

        fun onError(e: Throwable)

        fun onInfoFailed()

        fun onLogoutSuccess()

        fun onCancelled()

        fun onLoginFailed()

    }
}
