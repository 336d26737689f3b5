/*
 * Spec id, image key and back number, with optional HighPhotoResult items.
 */
package com.cymezo.idPhotoVerify.model.http

data class FigureSerialNumberRequest(
        val specId: String,
        val imageKey: String,
        val backNumber: Int,
        val highPhotoItems: List<HighPhotoResult>?
)
