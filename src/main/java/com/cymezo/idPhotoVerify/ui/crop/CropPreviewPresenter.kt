/*
 * Runs the crop preview screen's background work: loading the hot spec list, creating an order,
 * compressing a bitmap and loading a bitmap from a URL. Each pipeline is composed with
 * RxSchedulers.IO and reports back through the attached CropPreviewView. When no view is attached,
 * nothing runs. The public specs list is shared state that onGetHotSpecs fills and homeHotSearch
 * checks to decide whether to fetch. Every error goes to ToastUtil.showError.
 */
package com.cymezo.idPhotoVerify.ui.crop

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.CropRequest
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.model.http.Specs
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.ui.camera.ImageChecker
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable

class CropPreviewPresenter: Presenter<CropPreviewView>(){
    /**
     * Holds the last fetched hot specs. homeHotSearch requests again whenever this list is empty,
     * so a reply with no results leads to a new request on the next call.
     */
    var specs: MutableList<Spec> = ArrayList()

    // Hot specs are fetched once; later calls show the cached list
    fun homeHotSearch(){
        if(this.specs.isEmpty()) {
            view?.let {
                it.dataSource.getHotSpecs(GlobalConfig.config.wechatSecret)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe {
                            view?.showToast("")
                        }
                        .doOnTerminate {
                            view?.hideLoading()
                        }
                        .subscribe({
                            onGetHotSpecs(it)
                        }, {
                            ToastUtil.showError(it)
                        })
            }
        }else{
            view?.showHotSpecs()
        }
    }

    private fun onGetHotSpecs(specs: Specs){
        // Clearing first makes the list match the latest response instead of growing with each
        // reply.
        this.specs.clear()
        this.specs.addAll(specs.result!!)
        // An empty result still reaches showHotSpecs below, after a warning toast.
        if(this.specs.isEmpty()){
            ToastUtil.showToast("服务器返回首页热搜列表为空")
        }
        view?.showHotSpecs()
    }

    fun generateOrders(request: CropRequest){
        view?.let {
            // The subscription is added to the view's disposables, so it is held alongside the
            // view's other work.
            it.disposables.add(
                it.dataSource.createOrder(request)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe {
                            view?.showLoadingDialog()
                        }
                        .doOnTerminate {
                            view?.hideLoading()
                        }
                        .subscribe({
                            // The fee and order id come from the mapped response's result object.
                            view?.onOrderCreated(it.result!!.fee, it.result!!.orderId)
                        }, {
                            ToastUtil.showError(it)
                        })
            )
        }
    }

    fun compress(bitmap: Bitmap, maxSize: Int, minSize: Int){
        view?.let {
            it.disposables.add(
                    Observable.fromCallable {
                        BitmapUtil.compressToSize(bitmap, maxSize, minSize)
                    }
                            .compose(RxSchedulers.IO.applySchedulers())
                            .doOnSubscribe {
                            }
                            .doOnTerminate {
                            }
                            .subscribe({ quality ->
                                view?.let {
                                    // The view, the bitmap passed into compress and the value
                                    // returned by compressToSize go to ImageChecker.detect as its
                                    // quality.
                                    ImageChecker.detect(it, bitmap, quality)
                                }
                            }, {
                                ToastUtil.showError(it)
                            })
            )
        }
    }

    fun fetchBitmap(url: String){
        view?.let {
            it.disposables.add(
                    Observable.fromCallable {
                        // Like compress, loading is deferred until subscription.
                        ImageLoader.loadBitmap(url)
                    }
                            .compose(RxSchedulers.IO.applySchedulers())
                            .doOnSubscribe {
                                view?.showLoadingDialog()
                            }
                            .doOnTerminate {
                                view?.hideLoading()
                            }
                            .subscribe({ bitmap ->
                                view?.let {
                                    // If the view is detached while loading, the bitmap is not
                                    // delivered.
                                    it.showBitmap(bitmap)
                                }
                            }, {
                                ToastUtil.showError(it)
                            })

            )
        }
    }

}
