/*
 * Plays an animated image from a drawable resource inside the inflated gif_holder layout, and
 * optionally stops it after a set delay. The resource id is read from the GifView_gif attribute at
 * construction or passed to start, and nothing loads until start is called. Playback begins only
 * when Fresco reports the final image. If the duration is nonzero, a timer then stops the
 * animation and invokes onFinish.
 */
package com.cymezo.idPhotoVerify.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.cymezo.idPhotoVerify.R
import com.cymezo.idPhotoVerify.http.RxSchedulers
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class GifView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    var onFinish: (() -> Unit)? = null // callback after gif played

    /**
     * Zero means no resource is set, and start then does nothing.
     */
    private var resourceId: Int

    init {
        View.inflate(context, R.layout.gif_holder, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifView)
        resourceId = typedArray.getResourceId(R.styleable.GifView_gif, 0)
        typedArray.recycle()
    }

    fun start(duration: Long, image: Int? = null) {
        // A non-null image replaces the stored id, so later calls without an image reuse it.
        if (image != null) this.resourceId = image

        if (resourceId != 0) {
            val controller = object : BaseControllerListener<ImageInfo>() {
                @SuppressLint("CheckResult")
                override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, anim: Animatable?) {
                    anim?.start()
                    // With a duration of 0 the animation keeps running and onFinish is never
                    // invoked.
                    if (duration != 0L) {
                        Observable.timer(duration, TimeUnit.MILLISECONDS)
                                .compose(RxSchedulers.applySchedulers())
                                .subscribe({
                                    anim?.stop()
                                    onFinish?.invoke()
                                }, { })
                    }
                }
            }

            val GIFDraweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controller)
            val ir = ImageRequestBuilder.newBuilderWithResourceId(resourceId).build()
            // Auto-play is off so that the listener above decides when the animation starts.
            val con = GIFDraweeController
                    .setUri(ir.sourceUri)
                    .setAutoPlayAnimations(false)
                    .build()
            // Setting the controller on the holder view begins the image load.
            val v = findViewById<SimpleDraweeView>(R.id.holder)
            v.controller = con
        }
    }
}
