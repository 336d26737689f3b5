/*
 * Passes Glide's bitmap load result to an optional Boxing callback. When a callback is present and
 * the bitmap is non-null, the bitmap is set on the view here and true tells Glide the result is
 * handled. Otherwise false lets Glide's target display it as usual.
 */
package com.cymezo.idPhotoVerify.util

import android.graphics.Bitmap
import android.widget.ImageView

import com.bilibili.boxing.loader.IBoxingCallback
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class GlideBitmapListener internal constructor(
    private val callback: IBoxingCallback?, private val view: ImageView
) : RequestListener<Bitmap> {

    override fun onResourceReady(
        bitmap: Bitmap?, model: Any?, target: Target<Bitmap>?,
        dataSource: DataSource?, isFirstResource: Boolean
    ): Boolean {
        if (bitmap != null && callback != null) {
            view.setImageBitmap(bitmap)
            callback.onSuccess()
            return true
        }
        return false
    }

    /**
     * Failures go to the callback with Glide's exception, which can be null, and true stops
     * Glide's own failure handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        if (callback != null) {
            callback.onFail(e)
            return true
        }
        return false
    }
}
