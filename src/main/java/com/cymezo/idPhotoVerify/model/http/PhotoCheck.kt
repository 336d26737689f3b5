/*
 * Three private check flags read through getters; fileSize alone may be null.
 */
package com.cymezo.idPhotoVerify.model.http

class PhotoCheck(
        private val pxAndMm: Boolean,
        private val fileSize: Boolean?,
        private val photoFormat: Boolean
) {

    fun getPxAndMm() = pxAndMm

    fun getFileSize() = fileSize

    fun getPhotoFormat() = photoFormat
}
