/*
 * Runs the main screen's startup requests. On the first attachView it logs an analytics event. It
 * then makes sure a user key exists, fetching and saving one when the stored key is blank, before
 * loading shared configurations into GlobalConfig. Separate public loaders fetch hot specs,
 * contact numbers and ads through the view's dataSource, map each response with ResponseMapper,
 * apply RxSchedulers.ioToMain, and report results back through MainView callbacks.
 */
package com.cymezo.idPhotoVerify.ui.main

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.SharedPreferenceHelper
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import java.util.Collections

class MainPresenter : Presenter<MainView>() {
    /**
     * Guards the one-time work in attachView, so reattaching the same presenter does not repeat
     * the event or the key fetch.
     */
    private var hasWorked = false

    override fun attachView(view: MainView) {
        // Called on every attach, before the guard; only the work below it runs once per
        // presenter.
        super.attachView(view)

        if (hasWorked) {
            return
        }

        hasWorked = true
        MobclickAgent.onEvent(view.context2, CountClick.Home.key)
        initUserKey()
    }

    // 加载公共配置
    fun loadConfigurations() {
        // The whole chain is skipped when no view is attached; a failed request marks the config
        // as not configured.
        view?.dataSource?.getConfigurations()
                ?.map(ResponseMapper())
                ?.compose(RxSchedulers.ioToMain())
                ?.subscribe({ configs -> GlobalConfig.config.applyConfigurations(configs) },
                        { GlobalConfig.config.setConfigured(false) })
    }

    private fun initUserKey() {
        // A stored key skips the network: getUseKey and the config load happen right away.
        if (GlobalConfig.config.userKey.isNotBlank()) {
            // 本地不需要联网 直接获取Configurations
            view?.getUseKey()
            loadConfigurations()
        } else {
            view?.let {
                it.dataSource.fetchUserKey()
                        .map(ResponseMapper())
                        .compose(RxSchedulers.ioToMain())
                        .subscribe({
                            // The outer it is the mapped response and the inner it is the key; a
                            // null key saves nothing and loads no configuration.
                            it.userKey?.let {
                                SharedPreferenceHelper.userId = it
                                GlobalConfig.config.userKey = it
                                // 获取key 之后加载公共配置
                                loadConfigurations()
                            }
                            // getUseKey runs on success whether or not a key arrived, and also on
                            // error, so the view hears back once per fetch.
                            view?.getUseKey()
                        }, {
                            view?.getUseKey()
                            LogUtil.d(it.localizedMessage)
                            ToastUtil.showError(it)
                        })
                        .let { disposables.add(it) }
            }
        }
    }

    fun loadHotSpecs() {
        view?.let {
            // The request argument comes from GlobalConfig.config.wechatSecret; a failure calls
            // getHotFail and shows an error toast.
            it.dataSource.getHotSpecs(GlobalConfig.config.wechatSecret)
                    .map(ResponseMapper())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({
                        onGetHotSpecs(it)
                    }, {
                        view?.getHotFail()
                        ToastUtil.showError(it)
                    })
        }
    }

    /**
     * Failures are only logged, and the stored values keep their previous contents.
     */
    fun getPhoneNumber() {
        view?.let {
            it.dataSource.getPhoneNumbers()
                    .map(ResponseMapper())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({ numbers ->
                        SharedPreferenceHelper.phoneNumber = numbers.phoneNumber!!
                        SharedPreferenceHelper.printPhoneNumber = numbers.printPhoneNumber!!
                        SharedPreferenceHelper.wechatId = numbers.wechatId!!
                    }, { e -> LogUtil.d(e.localizedMessage) })
        }
    }

    fun loadAds() {
        view?.let {
            it.dataSource.getAds("announcement")
                    .map(ResponseMapper())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe({
                        view?.onGetAds(it.result!!)
                    }, {
                        LogUtil.d(it.localizedMessage)
                        // On failure the view still gets onGetAds, with an empty list, so it
                        // always receives a callback.
                        view?.onGetAds(Collections.emptyList())
                    })
        }
    }

    private fun onGetHotSpecs(specs: Specs) {
        // An empty result only adds a toast; the result is still passed on to the view.
        if (specs.result.isNullOrEmpty()) {
            ToastUtil.show("服务器返回首页热搜列表为空")
        }
        view?.getHomeListsData(specs.result!!)
    }

}
