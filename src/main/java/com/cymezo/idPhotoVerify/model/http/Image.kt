package com.cymezo.idPhotoVerify.model.http

import android.net.Uri

/**
 * A picture from the gallery, by file path and content uri.
 */
data class Image(val path: String, val uri: Uri?)
