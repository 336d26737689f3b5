/*
 * Uploads images and raw bytes to a given URL, either through the Retrofit `apiService` exposed by
 * an `MvpView` or through a single shared OkHttp client. The Rx paths compress a `Bitmap` into
 * bytes inside the observable, send it as the body of `uploadFile`, and run `action` only for a
 * successful HTTP response. On any error they toast it and hide the view's loading indicator.
 * `getUploadAddress` fetches `OssParams` before an upload, and `upload(url, byteArray, headers)`
 * is a blocking call.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.http.HttpTools
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.ui.base.MvpView
import com.readystatesoftware.chuck.ChuckInterceptor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

object OssUploader {

    val instance = this

    /**
     * Stays null until `client()` first runs, and is then reused by every blocking `upload` call.
     */
    private var okHttpClient: OkHttpClient? = null

    // Lazily builds the shared client on first use
    fun client(): OkHttpClient {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                .addInterceptor(
                    ChuckInterceptor(App.getInstance())
                )
                .build()
        }
        return okHttpClient!!
    }

    fun getOkHttpClient() = client()

    fun upload(disposables: CompositeDisposable, view: MvpView, url: String, image: Bitmap, quality: Int, action: () -> Unit) {
        disposables.add(uploadObservable(view, url, image, quality).subscribe({

            // RxJava 2's lambda observer sends an exception thrown here to the error consumer
            // below, so a non-2xx response also toasts and hides loading.
            if (!it.isSuccessful) {
                throw RuntimeException("上传图片失败")
            }

            action.invoke()

        }, {
            ToastUtil.showError(it)
            view.hideLoading()
        }))
    }



    fun getUploadAddress(disposables: CompositeDisposable, view: MvpView, action: (t: OssParams) -> Unit) {
        disposables.add(view.apiService
            .getOssParams()
            .map(ResponseMapper())
            .compose<OssParams>(HttpTools.setThreads())
            .subscribe({ action(it) }, {
                ToastUtil.showError(it)
                view.hideLoading()
            })
        )
    }

    /**
     * Same flow as `upload`, but the image is encoded as PNG through `cropUploadObservable`.
     */
    fun cropUpload(disposables: CompositeDisposable, view: MvpView, url: String, image: Bitmap, quality: Int, action: () -> Unit) {
        disposables.add(cropUploadObservable(view, url, image, quality).subscribe({

            if (!it.isSuccessful) {
                throw RuntimeException("上传图片失败")
            }

            action.invoke()

        }, {
            ToastUtil.showError(it)
            view.hideLoading()
        }))
    }

    /**
     * Uses the default quality of 100 and returns the observable without subscribing, so nothing
     * is sent until the caller subscribes.
     */
    fun cropUpload(view: MvpView, url: String, image: Bitmap) = cropUploadObservable(view, url, image)

    fun uploadObservable(view: MvpView, url: String, image: Bitmap, quality: Int = 100): Observable<Response<ResponseBody>> {
        // `fromCallable` defers compression until subscription, so it runs on the thread chosen by
        // `setThreads` rather than on the caller's thread.
        return Observable.fromCallable {
            LogUtil.log("quality $quality")
            AppUtils.compressToBytes(image, Bitmap.CompressFormat.JPEG, quality)
        }.flatMap { byteArray ->
            val mediaType = null
            view.apiService.uploadFile(
                url,
                RequestBody.create(mediaType, byteArray)
            ).compose(HttpTools.setThreads())
        }.compose(HttpTools.setThreads())
    }
    fun cropUploadObservable(view: MvpView, url: String, image: Bitmap, quality: Int = 100): Observable<Response<ResponseBody>> {
        return Observable.fromCallable {
            LogUtil.log("quality $quality")
            // PNG is lossless, and Android's `Bitmap.compress` ignores the quality hint for it, so
            // `quality` only shows up in the log here.
            AppUtils.compressToBytes(image, Bitmap.CompressFormat.PNG, quality)
        }.flatMap { byteArray ->
            val mediaType = null
            view.apiService.uploadFile(
                url,
                RequestBody.create(mediaType, byteArray)
            ).compose(HttpTools.setThreads())
        }.compose(HttpTools.setThreads())
    }

    /**
     * Runs synchronously and must not be called on the main thread; the caller owns the returned
     * response and has to close it.
     */
    fun upload(url: String, byteArray: ByteArray, headers:Map<String, String> = mapOf()): okhttp3.Response {

        val requestBuilder = okhttp3.Request.Builder()
            .url(url)
            .post(RequestBody.create(null, byteArray))

        for (header in headers.entries) {
            // `header` replaces any earlier value with the same name, so each key in `headers`
            // gets exactly one value.
            requestBuilder.header(header.key, header.value)
        }

        val request = requestBuilder.build()

        LogUtil.log("request start @" + request.url() + " " + url)

        // Blocks until the response arrives, and any `IOException` propagates to the caller.
        val response = client().newCall(request).execute()

        LogUtil.log("request end @" + request.url() + " " + url)

        return response
    }
}
