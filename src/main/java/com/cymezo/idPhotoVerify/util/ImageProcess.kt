/*
 * Sends an AlgorithmRequest to the backend's mask-processing endpoint and delivers the first
 * resulting image as a Bitmap. make() posts the request, unwraps the reply through ResponseMapper
 * and rejects any code other than 200. getDealMaskResult then records every result key in
 * imageKeys and downloads the first entry's image with ImageLoader.downloadBitmap. The action and
 * error callbacks are read only when a result or failure is delivered, so they must be set before
 * the response arrives.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.ImageLoadException
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ImageProcess {

    private var disposables = CompositeDisposable()
    var action: ((Bitmap) -> Unit)? = null
    var error: ((Throwable) -> Unit)? = null
    /**
     * Cleared and refilled on an IO thread for each successful response, so it holds only the
     * latest response's keys.
     */
    var imageKeys = mutableListOf<String>()

    fun onSuccess(action: (Bitmap) -> Unit) {
        this.action = action
    }

    fun onError(error: (Throwable) -> Unit) {
        this.error = error
    }

    /**
     * process and requestDealMask both just call make; each call adds another subscription to the
     * same disposables.
     */
    fun process(request: AlgorithmRequest) = make(request)

    fun requestDealMask(request: AlgorithmRequest) = make(request)

    fun make(request: AlgorithmRequest) {
        disposables.add(
                App.component().api()
                        .getDealMaskResult(request)
                        .map(ResponseMapper())
                        .compose(RxSchedulers.IO.transformer())
                        //数据校验
                        .map {
                            // For example, a code of 500 throws with the response's error text, so
                            // the error callback receives it and getDealMaskResult never runs.
                            if (it.code != 200) throw RuntimeException(it.error!!)
                            it
                        }
                        .compose(RxSchedulers.IO.transformer())
                        .subscribe(
                                { result -> getDealMaskResult(result) },
                                { e -> error?.invoke(e) }
                        )
        )
    }

    private fun getDealMaskResult(algorithmResult: AlgorithmResult) {
        disposables.add(Observable.fromCallable {
            imageKeys.clear()
            algorithmResult.result!!.forEach {
                imageKeys.add(it.key)
            }
            // Only the first entry's image is downloaded. An empty result list makes this index
            // throw, and that failure reaches error wrapped in ImageLoadException, just like a
            // failed download.
            ImageLoader.downloadBitmap(algorithmResult.result!![0].imageUrl)
        }
                .compose(RxSchedulers.IO.transformer())
                .subscribe(
                        {
                            action?.invoke(it)
                        },
                        {
                            error?.invoke(ImageLoadException(it))
                        })
        )
    }
}
