/*
 * Normalizes an image URL only by trimming surrounding whitespace.
 */
package com.cymezo.idPhotoVerify.util

object ImageUrlUtil {

    fun normalize(url: String): String = url.trim()
}
