package com.cymezo.idPhotoVerify.ui.detection

import android.graphics.Bitmap

// Keeps the photo that was sent for checking so the detail screen can show it.
object ImageHolder {
    var image:Bitmap? = null
}
