/*
 * Handles the preview screen's network work: loading configuration, getting upload URLs and
 * uploading rendered backdrops in order, requesting a smudge result, and fetching print
 * parameters. Each method reads the attached view once and returns early if there is none. It then
 * builds an RxJava chain from the view's dataSource, maps it through ResponseMapper, applies the
 * IO schedulers and adds the subscription to disposables. Callbacks check view again, since it may
 * be null by the time a result arrives. The upload path starts at getOssUrls, whose result feeds
 * the private upload, which finishes with onUploaded.
 */
package com.cymezo.idPhotoVerify.ui.preview

import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Backdrop
import com.cymezo.idPhotoVerify.model.http.MultiOssUrls
import com.cymezo.idPhotoVerify.model.http.SmudgeRequest
import com.cymezo.idPhotoVerify.ui.base.BasePresenter
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class PreviewPresenter : BasePresenter<PreviewView>() {

    fun defaultPrice() {
        val v = view ?: return
        // When configuration is already present, the view is told at once and no request is made.
        if (GlobalConfig.config.isConfigured) {
            view?.onConfigLoaded()
        } else {
            disposables.add(
                    v.dataSource
                            .getConfigurations()
                            .map(ResponseMapper())
                            .compose(RxSchedulers.IO.applySchedulers())
                            .subscribe({
                                GlobalConfig.config.applyConfigurations(it)
                                view?.onConfigLoaded()
                            }, {
                                // On failure the config is marked unconfigured but onConfigLoaded
                                // still fires, so the view proceeds either way and a later call
                                // requests again.
                                GlobalConfig.config.setConfigured(false)
                                view?.onConfigLoaded()
                            })
            )
        }
    }

    /**
     * 先请求 OSS 上传地址，再按底色逐张上传
     */
    fun getOssUrls(beautify: Boolean, backdrops: List<Backdrop>) {
        // Requests one upload URL per backdrop. With 3 backdrops, uploadBackdrops(3) is sent, and
        // the toast shows when the request is subscribed.
        val v = view ?: return
        disposables.add(v.dataSource
                .uploadBackdrops(backdrops.size)
                .map(ResponseMapper())
                .compose(RxSchedulers.IO.applySchedulers())
                .doOnSubscribe { view?.showToast("正在生成订单...") }
                .subscribe({
                    upload(beautify, it, backdrops)
                }, Consumer<Throwable> {
                    ToastUtil.logError(it)
                    view?.hideLoading()
                })
        )
    }

    /**
     * Expects ossUrls to carry a non-null key and urls. These are read before the view check, so a
     * null field throws here rather than inside the Rx chain.
     */
    private fun upload(beautify: Boolean, ossUrls: MultiOssUrls, backdrops: List<Backdrop>) {
        val key: String = ossUrls.key!!
        val urlList: List<String> = ossUrls.urls!!
        val v = view ?: return
        disposables.add(
                Observable
                        .fromIterable(0 until backdrops.size)
                        .concatMap(UploadMapper(v, this, backdrops, beautify, urlList, key))
                        .compose(RxSchedulers.IO.applySchedulers())
                        .subscribe(ResponseChecker, Consumer<Throwable> {
                            ToastUtil.logError(it)
                            view?.hideLoading()
                        }, { view?.onUploaded(key, backdrops.size) })
        )
    }


    fun makeSmudge(smudgeRequest: SmudgeRequest, upSize: Int) {
        val v = view ?: return
        disposables.add(
                v.dataSource
                        .smudge(smudgeRequest)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe { view?.showLoadingDialog() }
                        .subscribe({
                            // result must be non-null. upSize is passed through unchanged as the
                            // view's index.
                            view?.showSmudgeResult(it.result!!, upSize)
                        }, Consumer<Throwable> {
                            ToastUtil.logError(it)
                            view?.hideLoading()
                        }))
    }

    fun fetchPlatformParams(serialNumber: String, beautify: Boolean) {
        val v = view ?: return
        // beautify is sent as 1 or 0. doOnTerminate hides the loading dialog on both success and
        // error, so the error consumer only logs.
        disposables.add(
                v.dataSource
                        .print(serialNumber, if (beautify) 1 else 0)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe { view?.showLoadingDialog() }
                        .doOnTerminate { view?.hideLoading() }
                        .subscribe({
                            view?.onPrinted(it)
                        }, ThrowableLogger))
    }
}
