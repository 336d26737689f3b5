/*
 * Loads a bitmap from a URL or a local file off the main thread and shows it in an ImageView,
 * through a builder whose setters only store options that into() later reads. into() shows the
 * placeholder, then runs the download or the sampled decode under the RxSchedulers.IO transformer.
 * On success it sets the bitmap, plays the show animation and calls onSuccess; on failure it shows
 * the error drawable and passes the failure on toward the error callback. The companion's blocking
 * helpers fetch through the app's shared OkHttp client, and ImageProcess also uses them.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.cymezo.idPhotoVerify.App
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import com.cymezo.idPhotoVerify.ui.base.MvpView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import okhttp3.Request
import okio.Okio
import java.io.File
import java.io.IOException

class ImageLoader(var disposables: CompositeDisposable?, private val needAnimation: Boolean = true) {

    /**
     * A context that is an MvpView lends its CompositeDisposable, so pending loads are disposed
     * along with that view; any other context gets a fresh one of its own.
     */
    constructor(context: Context) : this((context as? MvpView)?.disposables ?: CompositeDisposable())
    /**
     * When both url and path are set, into() uses url and ignores path and the desired size.
     */
    private var url: String? = null
    private var path: String? = null
    private var desiredWidth: Int? = null
    private var desiredHeight: Int? = null
    private var onError: ((Throwable) -> Unit)? = null
    private var onSuccess: (() -> Unit)? = null
    private var onErrorImage: Drawable? = null
    private var placeholder: Drawable? = null

    fun load(url: String): ImageLoader {
        this.url = url
        return this
    }

    fun url(url: String) = load(url)

    fun loadLocal(path: String, desiredWidth: Int? = null, desiredHeight: Int? = null): ImageLoader {
        this.path = path
        this.desiredWidth = desiredWidth
        this.desiredHeight = desiredHeight
        return this
    }

    fun onError(onErrorImage: Drawable? = null, onError: ((Throwable) -> Unit)?): ImageLoader {
        this.onError = onError
        this.onErrorImage = onErrorImage
        return this
    }

    fun error(action: (Throwable) -> Unit) = onError(null, action)

    fun onSuccess(callback: (() -> Unit)?): ImageLoader {
        this.onSuccess = callback
        return this
    }

    fun placeholder(drawable: Drawable): ImageLoader {
        this.placeholder = drawable
        return this
    }

    fun into(imageView: ImageView) {
        placeholder?.also { imageView.setImageDrawable(it) }

        // Because doOnTerminate nulls disposables, a second into() on the same instance skips this
        // whole argument and loads nothing, so use one ImageLoader per image. With neither url nor
        // path set, path!! throws inside the callable and the failure goes to the error branch.
        disposables?.add(Observable.fromCallable {
            if (url != null) {
                downloadBitmap(url!!)
            } else {
                BitmapUtil.decodeSampledFile(path!!, desiredWidth, desiredHeight)
            }
        }
                .compose(RxSchedulers.IO.transformer())
                .doOnTerminate { disposables = null }
                .subscribe({
                    imageView.setImageBitmap(it)
                    if (needAnimation) {
                        // The animation is loaded with the application context rather than the
                        // view's.
                        val animation = AnimationUtils.loadAnimation(App.instance, R.anim.dialog_show)
                        imageView.startAnimation(animation)
                    }
                    onSuccess?.invoke()
                }) {
                    if (onErrorImage != null) {
                        imageView.setImageDrawable(onErrorImage)
                    }
                    // Logging and onError run only when RxSchedulers.IO.handleError rethrows; a
                    // failure it absorbs reaches neither of them.
                    try {
                        RxSchedulers.IO.handleError(it)
                    } catch (e: Throwable) {
                        LogUtil.error(e.localizedMessage)
                        onError?.invoke(e)
                    }
                })
    }

    companion object {

        fun loadBitmap(url: String): Bitmap = downloadBitmap(url)

        @Throws(IOException::class)
        fun downloadBitmap(url: String): Bitmap {
            val bs = downloadBytes(url)
            val bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
            return bitmap
        }

        @Throws(IOException::class)
        fun downloadBytes(url: String): ByteArray {
            val request = Request.Builder().url(url).build()
            val response = App.component().okHttp().newCall(request).execute()
            // A null body throws RuntimeException; otherwise the whole body is buffered in memory
            // before it is decoded.
            val body = response.body() ?: throw RuntimeException("empty response body")
            val bs = body.bytes()
            return bs
        }

        @Throws(IOException::class, NullPointerException::class)
        fun saveImage(url: String, filename: String) {
            val request = Request.Builder().url(url).build()
            val response = App.component().okHttp().newCall(request).execute()
            // A status outside 200..299 throws RuntimeException before any file is opened; on
            // success the body streams to filename without being held whole in memory.
            if (response.isSuccessful) {
                val sink = Okio.buffer(Okio.sink(File(filename)))
                sink.writeAll(response.body()!!.source())
                closeQuietly(sink)
            } else {
                throw RuntimeException("图片保存失败")
            }
        }
    }
}
