/*
 * Groups seven integer beautify settings, each kept under its own field name.
 */
package com.cymezo.idPhotoVerify.model.http

data class BeautifyMarryItem(
        val leyelarge: Int,
        val reyelarge: Int,
        val mouthlarge: Int,
        val skinwhite: Int,
        val skinsoft: Int,
        val coseye: Int,
        val facelift: Int
)
