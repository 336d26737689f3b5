/*
 * Holds the shared state for the ID-photo flow in one singleton: the chosen bitmap, an upload
 * quality, the current Spec and a CompositeDisposable that must be supplied through init first,
 * since every chain is skipped while it is null. A picked gallery image is turned into a file
 * path, decoded on the IO scheduler and handed to the view. The detect methods store the bitmap
 * and quality, then ask OssUploader for an upload address. requestAlgorithm sends the uploaded key
 * with the Spec's parameters, and fetchImages takes the algorithm result into PhotoComposer before
 * opening the doodle screen.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import com.braviro.Beauty
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.GlobalConfig
import com.cymezo.idPhotoVerify.http.ResponseMapper
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.model.http.AlgorithmRequest
import com.cymezo.idPhotoVerify.model.http.AlgorithmResult
import com.cymezo.idPhotoVerify.model.http.CustomParams
import com.cymezo.idPhotoVerify.model.http.OssParams
import com.cymezo.idPhotoVerify.model.http.Spec
import com.cymezo.idPhotoVerify.ui.edit.defaultValues
import com.cymezo.idPhotoVerify.util.ImageLoader
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.OssUploader
import com.cymezo.idPhotoVerify.util.PhotoComposer
import com.cymezo.idPhotoVerify.util.ToastUtil
import com.cymezo.idPhotoVerify.util.reportClick
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.concurrent.Callable

object ImageChecker {


    /**
     * Set by the detect methods and read with !! in upOriginalImage, so a detect call must come
     * before an upload.
     */
    private var image: Bitmap? = null
    private var disposables: CompositeDisposable? = null
    /**
     * Must be non-null before requestAlgorithm, which dereferences it with !! throughout.
     */
    private var spec: Spec? = null

    var onGotBitmap: ((Bitmap) -> Unit)? = null
    var afterCheckAction: ((String) -> Unit)? = null


    private var hd = 0L
    private var hdResult = -1


    fun init(disposables: CompositeDisposable) {
        ImageChecker.disposables = disposables
    }

    /**
     * Use this overload before requestAlgorithm; the other overload leaves spec as it was.
     */
    fun init(spec: Spec?, disposables: CompositeDisposable) {
        this.spec = spec
        this.disposables = disposables
    }

    /**
     * Clears the bitmap and disposables and restores quality to 100, but keeps spec; later calls
     * do nothing until init runs again.
     */
    fun release(){
        image=null
        disposables=null
        quality=100
    }

    /**
     * Resolves the Intent's URI to a path and decodes it off the main thread, with progress shown
     * at subscription. A null Intent, an unresolved URI or an empty path only shows a toast.
     */
    fun handleImageRequest(view: ImageCheckerView, data: Intent?) {
        val path = data?.data?.let { getPathFromUri(it) }
        if (path?.isNotEmpty() == true) {
            disposables?.add(
                Observable.fromCallable(BitmapLoadTask(path))
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe(ProgressShowConsumer(view))
                    .subscribe(BitmapReadyConsumer(view), ImageLoadErrorConsumer(view))
            )
        } else {
            ToastUtil.toast("未能获取图片")
        }
    }

    /**
     * Same path lookup as handleImageRequest, with a different loader and different progress,
     * success and failure handlers.
     */
    fun handleImageRequestMarry(view: ImageCheckerView, data: Intent?) {
        val path = data?.data?.let { getPathFromUri(it) }
        if (path?.isNotEmpty() == true) {
            disposables?.add(
                Observable.fromCallable(NullSafeBitmapLoadTask(path))
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe(MakingProgressConsumer(view))
                    .subscribe(BitmapCallbackConsumer(view), ImageLoadFailureConsumer(view))
            )
        } else {
            ToastUtil.toast("未能获取图片")
        }
    }

    /**
     * Shared by every upload; each detect call overwrites it, and release resets it to 100.
     */
    private var quality = 100

    /**
     * Stores the bitmap and quality before starting the upload chain, because upOriginalImage
     * reads both fields rather than taking them as arguments.
     */
    fun detectcrop(
        view: ImageCheckerView, data: Bitmap?,
        quality: Int = 100
    ) {
        this.quality = quality
        this.image = data
        getUploadAddress(view)
    }

    fun detectcrop1(
        view: ImageCheckerView, data: Bitmap?,
        quality: Int = 100
    ) {
        this.quality = quality
        this.image = data
        reportClick("10")
        getUploadAddress(view)
    }


    fun detect(
        view: ImageCheckerView, data: Bitmap?,
        quality: Int = 100
    ) {
        this.quality = quality
        this.image = data
        getUploadAddress(view)
    }

    private fun getPathFromUri(uri: Uri): String? {
        var path: String? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var cursor =
            App.instance.applicationContext.contentResolver?.query(uri, projection, null, null, null)
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(projection[0])
                    path = cursor.getString(columnIndex)
                }
            } catch (e: Exception) {
                // the path stays null when the column can't be read
            } finally {
                // Closed in finally so the cursor is released even when reading the column throws.
                cursor.close()
            }
        } else if (uri.scheme == "file") {
            path = uri.path!!
        }
        return path
    }


    /**
     * Needs the address response to carry a url and a stored image, because both are read with !!.
     */
    internal fun upOriginalImage(view: ImageCheckerView, params: OssParams) {
        disposables?.let {
            OssUploader.instance.upload(
                it, view, params.url!!, image!!, quality,
                UploadKeyAction(view, params)
            )
        }
    }

    fun getUploadAddress(view: ImageCheckerView) {
        disposables?.let {
            OssUploader.instance.getUploadAddress(
                it,
                view,
                OriginalImageUploadAction(view)
            )
        }
    }

    /**
     * 调用算法
     */

    internal fun requestAlgorithm(view: ImageCheckerView, imageKey: String) {
        //重置所有图片变换状态
        PhotoComposer.reset()
        // PhotoComposer is reset before this check, so a missing disposables still clears the
        // composer state.
        disposables?.let {
            // A specId of 0 sends the full custom parameters. fileSize entries may be null and
            // pass through as null, while pxSize must hold at least two entries.
            val request = if (spec!!.photoParams.specId == 0) {
                AlgorithmRequest(
                    beautifyConfig = defaultValues(),
                    uploadKey = imageKey,
                    customParams = CustomParams(
                        fileSize = listOf(
                            spec!!.photoParams.fileSize[0]?.toInt(),
                            spec!!.photoParams.fileSize[1]?.toInt()
                        ),
                        dpi = spec!!.photoParams.dpi,
                        format = spec!!.photoParams.format!!,
                        pxSize = listOf(
                            spec!!.photoParams.pxSize[0].toInt(),
                            spec!!.photoParams.pxSize[1].toInt()
                        ),
                        backgroundColor = spec!!.photoParams.backgroundColor,
                        specName = spec!!.photoParams.specName
                    )
                )
            } else {
                // A known spec is sent by id alone, with the server-side spec supplying sizes and
                // format.
                AlgorithmRequest(
                    specId = spec!!.photoParams.specId,
                    beautifyConfig = defaultValues(),
                    uploadKey = imageKey
                )
            }
            // This subscription is not added to disposables, so clearing that container does not
            // stop it.
            view.dataSource.algorithm(request).map(ResponseMapper())
                .compose(RxSchedulers.IO.transformer())
                .doOnSubscribe(ProcessingStartConsumer(imageKey, view))
                .subscribe(
                    UploadResultConsumer(imageKey, view),
                    ProcessErrorConsumer(imageKey, view)
                )
        }
    }

    internal fun fetchImages(
        result: AlgorithmResult,
        view: ImageCheckerView,
        imageKey: String
    ) {

        // The intermediate beauty data arrives as Base64 text and is decoded to raw bytes for
        // PhotoComposer before the result image is fetched.
        val pixels: ByteArray = Base64.decode(result.beautyIntermediateResult, Base64.DEFAULT)
        PhotoComposer.setDecodedPixels(pixels)

        LogUtil.logger.log(GlobalConfig.config.beautyVersion.toString())
        LogUtil.logger.log(Beauty.BeautyVersion().toString())


        // When the configured beauty version differs from the one the Beauty library reports, the
        // composed photo is marked not printable.
        if (GlobalConfig.config.beautyVersion != Beauty.BeautyVersion()) {
            PhotoComposer.printable = false
        }


        // doOnTerminate hides the loading view after both success and error.
        disposables?.apply {
            add(
                Observable.fromCallable(ResultBitmapLoader(result))
                    .compose(RxSchedulers.IO.transformer())
                    .doOnSubscribe(ProgressStartConsumer(view))
                    .doOnTerminate(HideProgressAction(view))
                    .subscribe(
                        BitmapConsumer(view, imageKey),
                        ErrorConsumer
                    )
            )
        }
    }

    /**
     * Downloads the first result's image on the IO thread and stores it in PhotoComposer as the
     * origin background. A null or empty result list throws here, which fromCallable routes to
     * ErrorConsumer.
     */
    private class ResultBitmapLoader(
        private val result: AlgorithmResult
    ) : Callable<Bitmap> {
        @Throws(IOException::class)
        override fun call(): Bitmap {
            val originImageUrl = result.result!![0].imageUrl

            val bitmap = ImageLoader.downloadBitmap(originImageUrl)
            PhotoComposer.setOriginBack(bitmap)
            return bitmap
        }
    }

    /**
     * Runs when the download chain is subscribed and only shows a toast.
     */
    private class ProgressStartConsumer(
        private val view: ImageCheckerView
    ) : Consumer<Disposable> {
        override fun accept(b: Disposable) {
            view.showToast("正在获取处理结果")
        }
    }

    private class HideProgressAction(
        private val view: ImageCheckerView
    ) : Action {
        override fun run() {
            view.hideLoading()
        }
    }

    /**
     * Ignores the bitmap it receives, because ResultBitmapLoader has already stored it in
     * PhotoComposer, and opens the doodle screen with the upload key.
     */
    private class BitmapConsumer(
        private val view: ImageCheckerView,
        private val key: String
    ) : Consumer<Bitmap> {
        override fun accept(e: Bitmap) {
            view.startDoodleActivity(key)
        }
    }

    /**
     * Shows an error toast with the failure's message and also writes that message to the log.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtil.error("图片获取失败 ${e.localizedMessage}")
            LogUtil.logger.log(e.localizedMessage)
        }
    }
}
