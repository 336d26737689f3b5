package com.cymezo.idPhotoVerify.ui.web

import android.graphics.Bitmap
import com.cymezo.idPhotoVerify.util.ImageLoader
import java.io.IOException
import java.util.concurrent.Callable

internal class ShareBitmapLoader(private val url: String) : Callable<Bitmap> {

    @Throws(IOException::class)
    override fun call(): Bitmap {
        return ImageLoader.loadBitmap(url)
    }
}
