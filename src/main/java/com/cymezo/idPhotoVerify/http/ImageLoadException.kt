/*
 * Unchecked wrapper that keeps the image-loading failure as its cause.
 */
package com.cymezo.idPhotoVerify.http

class ImageLoadException(cause: Throwable) : RuntimeException(cause)
