/*
 * Custom spec settings: file sizes whose entries may be null, dpi, format, pixel size, backdrops
 * and spec name.
 */
package com.cymezo.idPhotoVerify.model.http

data class CustomParams(
        val fileSize: List<Int?>,
        val dpi: Int,
        val format: String,
        val pxSize: List<Int>,
        val backgroundColor: List<Backdrop>,
        val specName: String
)
