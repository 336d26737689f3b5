/*
 * Implements the Boxing media loader by passing each path to Glide as a file URI. Thumbnails are
 * center-cropped to the given size and show a placeholder while loading. Full images load as
 * bitmaps, and their outcome goes through GlideBitmapListener to the Boxing callback.
 */
package com.cymezo.idPhotoVerify.util

import android.widget.ImageView

import com.bilibili.boxing.loader.IBoxingCallback
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.R

class BoxingGlideLoader : IBoxingMediaLoader {

    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        val path = "file://$absPath"
        try {
            Glide.with(img.context)
                .load(path).placeholder(R.drawable.box_default_image).centerCrop().override(width, height).into(img)
        } catch (ignored: IllegalArgumentException) {
            // a failed load is ignored
        }

    }

    override fun displayRaw(
        img: ImageView, absPath: String, width: Int, height: Int,
        callback: IBoxingCallback?
    ) {
        val path = "file://$absPath"

        val builder = Glide.with(img.context).asBitmap().load(path)
        // A non-positive width or height leaves Glide's own sizing in place.
        if (width > 0 && height > 0) {
            builder.override(width, height)
        }
        builder.listener(GlideBitmapListener(callback, img))

            .into(img)
    }

}
