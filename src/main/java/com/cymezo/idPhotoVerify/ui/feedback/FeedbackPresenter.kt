/*
 * Drives feedback submission and image picking for a FeedbackView. With images, postFeedNewback
 * fetches one upload URL per bitmap, aliupload PUTs each bitmap as PNG to its URL, and then post
 * submits the feedback; without images it goes straight to post. postFeedback instead embeds the
 * images in the feedback as Base64 strings before submitting. loadImage turns a picked image's URI
 * into a file path and decodes a downsampled bitmap. Each entry point reads the view at call time,
 * does nothing when it is null, and reports back through view callbacks.
 */
package com.cymezo.idPhotoVerify.ui.feedback

import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.Feedback
import com.cymezo.idPhotoVerify.model.http.MutiUrls
import com.cymezo.idPhotoVerify.ui.base.Presenter
import com.cymezo.idPhotoVerify.util.BitmapUtil
import com.cymezo.idPhotoVerify.util.ImageUtil
import com.cymezo.idPhotoVerify.util.OssUploader
import com.cymezo.idPhotoVerify.util.ToastUtil
import io.reactivex.Observable
import okhttp3.Request
import okhttp3.RequestBody

class FeedbackPresenter : Presenter<FeedbackView>() {
    
    /** 提交反馈，有图片时先获取上传地址 */
    fun postFeedNewback(feedback: Feedback, images: List<Bitmap>? = null) {
        // With a null or empty image list the upload step is skipped; otherwise one upload URL is
        // requested per bitmap, so three bitmaps lead to getUploadUrls(3).
        if (images.isNullOrEmpty()) {
            post(feedback)
            return
        }
        // The loading dialog shown here is hidden as soon as the URL request terminates; after
        // that, aliupload and post manage the indicator themselves.
        view?.let { v ->
            disposables.add(
                    v.dataSource.getUploadUrls(images!!.size)
                            .map(ResponseMapper<MutiUrls>())
                            .compose(RxSchedulers.IO.applySchedulers())
                            .doOnSubscribe { view?.showLoadingDialog() }
                            .doOnTerminate { view?.hideLoading() }
                            .subscribe(
                                    { result -> aliupload(feedback, result, images) },
                                    { error -> view?.onSubmitFailed(feedback, error) }
                            )
            )
        }
    }
    
    /** 图片转为 Base64 后随反馈一并提交 */
    fun postFeedback(feedback: Feedback, images: List<Bitmap>? = null) {
        view?.let { v ->
            disposables.add(
                    Observable.fromCallable {
                        // A null images list yields an empty list, so the feedback is submitted
                        // with its existing images unchanged.
                        val list = mutableListOf<String>()
                        images?.forEach { bitmap -> list.add(ImageUtil.bitmapToBase64(bitmap)) }
                        list
                    }.flatMap {
                                // The encoded strings are appended to feedback.images, so
                                // submitting the same Feedback object twice adds them again.
                                feedback.images.addAll(it)
                                v.dataSource.submitFeedback(feedback).map(ResponseMapper<Any>()).compose(RxSchedulers.IO.applySchedulers())
                            }.compose(RxSchedulers.IO.applySchedulers())
                            .doOnSubscribe { view?.showLoadingDialog() }
                            .doOnTerminate { view?.hideLoading() }
                            .subscribe(
                                    { view?.onSubmitSuccess() },
                                    { err -> view?.onSubmitFailed(feedback, err) }
                            )
            )
        }
    }

    /** 将图片逐张上传到获取的地址，完成后提交反馈 */
    fun aliupload(feedback: Feedback, result: MutiUrls, images: List<Bitmap>) {
        // The key is written onto the feedback before any upload runs, so it stays set even if an
        // upload fails and post is never reached.
        feedback.image_key = result.key
        view?.let { v ->
            disposables.add(
                    Observable.fromCallable {
                        // Each URL is paired with the image at the same index. Images beyond the
                        // URL count are not uploaded, and more URLs than images makes images[idx]
                        // throw, which lands in the error handler.
                        for ((idx, url) in result.urls.withIndex()) {
                            // The bitmap is sent as PNG bytes in a PUT body created with a null
                            // media type, so the body itself sets no content type.
                            val request =
                                    Request.Builder()
                                            .url(url)
                                            .put(
                                                    RequestBody.create(
                                                            null,
                                                            ImageUtil.bitmapToBytes(
                                                                    images[idx],
                                                                    Bitmap.CompressFormat.PNG
                                                            )
                                                    )
                                            )
                                            .build()
                            // execute() blocks until the response arrives, which is why it runs
                            // inside fromCallable. use closes the response, and a non-successful
                            // status throws, which aborts the remaining uploads.
                            OssUploader.instance
                                    .getOkHttpClient()
                                    .newCall(request)
                                    .execute()
                                    .use { if (!it.isSuccessful) throw RuntimeException("上传图片失败") }
                        }
                    }.compose(RxSchedulers.IO.applySchedulers())
                            .doOnSubscribe { view?.showToast("") }
                            .subscribe(
                                    { post(feedback) },
                                    {
                                        // This chain has no doOnTerminate, so the failure path
                                        // hides the loading indicator itself; on success, post
                                        // takes over and hides it when submission ends.
                                        view?.onSubmitFailed(feedback, it)
                                        view?.hideLoading()
                                    }
                            )
            )
        }
    }
    
    /** 选择图片 */
    fun loadImage(data: Intent?) {
        view?.let { v ->
            val uri = data?.data
            val path = if (uri != null) getPathFromUri(uri) else null
            if (!path.isNullOrEmpty()) {
                // This subscription goes into the view's compositeDisposable rather than the
                // presenter's disposables.
                v.compositeDisposable.add(
                        Observable.fromCallable {
                            // Decoding is requested at 1000 by 1000; a null result becomes an
                            // exception whose message ToastUtil.showError displays.
                            BitmapUtil.decodeSampledFile(path, 1000, 1000) ?: throw RuntimeException("图片异常，请重新选择~~")
                        }.compose(RxSchedulers.IO.applySchedulers())
                                .doOnSubscribe { view?.showLoadingDialog() }
                                .doOnTerminate { view?.hideLoading() }
                                .subscribe(
                                        { bitmap -> view?.onBitmapLoaded(bitmap) },
                                        { err -> ToastUtil.showError(err) }
                                )
                )
            } else {
                // Reached when the intent, its data URI or the resolved path is missing or empty.
                ToastUtil.show("未能获取图片")
            }
        }
    }
    
    private fun getPathFromUri(uri: Uri): String? {
        var path: String? = null
        // The path is read from the _data column of whatever provider answers the URI.
        val column = "_data"
        val cursor: Cursor? = 
            view?.context2?.contentResolver?.query(uri, arrayOf(column),
                null, null, null)
        // A file-scheme URI falls back to its own path only when no cursor comes back, which
        // includes the case of no view or context. A cursor without rows, or a read error, leaves
        // path null.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(column))
                }
            } catch (e: Exception) {
                // 读取失败时返回 null
            } finally {
                cursor.close()
            }
        } else if (uri.scheme != null && uri.scheme == "file") {
            path = uri.path!!
        }
        return path
    }
    
    /** 发送反馈 */
    private fun post(feedback: Feedback) {
        // post is the final step of both upload-based submission paths, so it returns quietly when
        // the view is gone.
        view ?: return
        disposables.add(
                view!!
                        .dataSource
                        .submitFeedback(feedback)
                        .map(ResponseMapper<Any>())
                        .compose(RxSchedulers.IO.applySchedulers())
                        .doOnSubscribe { view?.showToast("") }
                        .doOnTerminate { view?.hideLoading() }
                        .subscribe(
                                { view?.onSubmitSuccess() },
                                { err -> view?.onSubmitFailed(feedback, err) }
                        )
        )
    }
}
