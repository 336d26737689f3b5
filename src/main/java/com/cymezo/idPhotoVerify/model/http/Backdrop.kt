package com.cymezo.idPhotoVerify.model.http

/**
 * A backdrop colour or top-to-bottom gradient; colours are RGB without alpha.
 */
data class Backdrop(
        val colorName: String,
        val startColor: Int,
        val endColor: Int,
        val colorCode: String? = null
) {

    fun realStartColor() = startColor or 0xff000000.toInt()

    fun realEndColor() = endColor or 0xff000000.toInt()
}
