/*
 * Holds a required single bitmap and an optional paper bitmap that may be null.
 */
package com.cymezo.idPhotoVerify.model.http

import android.graphics.Bitmap

class ImagePreviewResult(val single: Bitmap, val paper: Bitmap?)
